/*
 * Tints an activity's action bar with the scheme's primary color and picks a light or
 * dark-action-bar theme from the selected scheme. applyTheme uses the support action bar of an
 * AppCompatPreferenceActivity or the platform bar otherwise, then sets the status bar color, and
 * any exception is reported and swallowed. applyActionBarTheme accepts a support bar, a platform
 * bar or a plain View, and does nothing for any other object.
 */
package com.brimevo.browser.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.obsatec.android.preferences.AppCompatPreferenceActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.calvotor.common_lib.util.Utils;

import org.chromium.chrome.R;

public class TopBar {
    /**
     * Takes Object so that one method serves all three bar kinds, dispatching on the runtime type.
     */
    private static void applyActionBarTheme(Activity activity, Object actionBar, boolean dark) {
        boolean isDarkScheme = SchemeSelectDialog.isDarkScheme(activity);
        if (actionBar instanceof ActionBar) {
            ((ActionBar) actionBar).setBackgroundDrawable(createBackgroundDrawable(activity, false));
            // For the support bar the theme is set here after coloring; for the platform bar,
            // applyTheme has already set it.
            activity.setTheme(isDarkScheme ? R.style.Theme_AppCompat_Light_DarkActionBar : R.style.Theme_AppCompat_Light);
        } else if (actionBar instanceof android.app.ActionBar) {
            android.app.ActionBar bar = (android.app.ActionBar) actionBar;
            bar.setBackgroundDrawable(createBackgroundDrawable(activity, false));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                bar.setDisplayShowTitleEnabled(false);
                bar.setDisplayShowTitleEnabled(true);
            }
        } else if (actionBar instanceof View) {
            Utils.setBackground((View) actionBar, createBackgroundDrawable(activity, false));
        }
    }

    private static Drawable createBackgroundDrawable(Context context, boolean dark) {
        // A true dark flag picks a fixed color; otherwise the bar takes the scheme's primary
        // color.
        return dark ? new ColorDrawable(-14076612) : new ColorDrawable(SchemeSelectDialog.getPrimaryColor(context));
    }

    public static void applyTheme(Activity activity) {
        try {
            // A null support action bar throws here and is caught below, so the status bar color
            // is left unset.
            if (activity instanceof AppCompatPreferenceActivity) {
                ActionBar supportActionBar = ((AppCompatPreferenceActivity) activity).getSupportActionBar();
                supportActionBar.setDisplayShowCustomEnabled(true);
                applyActionBarTheme(activity, supportActionBar, false);
            } else {
                // The theme is set before the action bar is read; if the activity has no platform
                // bar, only the status bar is colored.
                activity.setTheme(SchemeSelectDialog.isDarkScheme(activity) ? R.style.AppTheme_DarkActionBar
                        : R.style.AppTheme);
                if (activity.getActionBar() != null) {
                    android.app.ActionBar actionBar = activity.getActionBar();
                    applyActionBarTheme(activity, actionBar, false);
                    actionBar.setDisplayShowCustomEnabled(true);
                    // A transparent drawable leaves the bar's icon slot empty.
                    actionBar.setIcon(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
                }
            }
            SchemeSelectDialog.applyStatusBarColor(activity, false);
        } catch (Exception e) {
            Utils.onError();
        }
    }
}
