/*
 * Stores and applies the browser's colour scheme: nine presets indexed 0 to 8, plus a fallback
 * read from shared preferences when the stored index is outside that range. show builds a dialog
 * of nine colour swatches with the current one marked. Tapping a swatch saves its index through
 * SettingsActivity, closes the dialog, notifies the listener and asks each tab of every running
 * ChromeActivity to refresh its theme colour. The colour getters and isDarkScheme resolve the
 * scheme again on each call; on tablets they return the default primary colour, a black status bar
 * and a light scheme.
 */
package com.brimevo.browser.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.brimevo.browser.activity.SettingsActivity;
import com.brimevo.browser.js_interface.VkThemeInterface;
import com.calvotor.common_lib.click.DebouncedClickListener;
import com.calvotor.common_lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.chromium.base.ApiCompatibilityUtils;
import org.chromium.base.ApplicationStatus;
import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.ChromeApplication;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;
import org.chromium.ui.base.DeviceFormFactor;

public class SchemeSelectDialog {
    /**
     * Swatch and primary colours, one per preset. This array, statusBarColors, darkFlags and the
     * item ids in setupItems share the scheme index and must all stay nine long, since the loops
     * and range checks hard-code 9.
     */
    private static final int[] colors = {
            0xFFF2F2F2,
            0xFF3F51B5,
            0xFF607D8B,
            0xFFE91E63,
            0xFF009688,
            0xFF263238,
            0xFF4285F4,
            0xFF689F38,
            0xFFFF8F00
    };

    private static final int[] statusBarColors = {
            0xFF757575,
            0xFF303F9F,
            0xFF455A64,
            0xFFC2185B,
            0xFF00796B,
            0xFF1B2327,
            0xFF3367D6,
            0xFF558B2F,
            0xFFEF6C00
    };

    /**
     * Only preset 0, the light grey one, is not dark; isDarkScheme reads these flags for preset
     * indexes.
     */
    private static final boolean[] darkFlags = {
            false,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true
    };

    /**
     * The dialog is shown inside setupItems, because the swatch listeners need the AlertDialog
     * that builder.show() returns.
     */
    public static void show(final Context context, final OnChangeListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.scheme_select_title);

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_scheme_select, null);
        builder.setView(view);

        // The listener does nothing; the dialog closes by itself when a button is clicked.
        builder.setNegativeButton(R.string.CANCEL, new CancelClickListener());

        setupItems(builder, view, listener);
    }

    private static void setupItems(final AlertDialog.Builder builder, final View view,
                                   final OnChangeListener listener) {

        final int[] childIndexArray = {
                R.id.item0,
                R.id.item1,
                R.id.item2,
                R.id.item3,
                R.id.item4,
                R.id.item5,
                R.id.item6,
                R.id.item7,
                R.id.item8
        };

        // An index outside 0..8, the preference-based scheme, marks no swatch.
        final int selectIndex = SettingsActivity.getSchemeIndex(builder.getContext());

        for (int i = 0; i < 9; i++) {
            final int currentId = childIndexArray[i];
            final View item = view.findViewById(currentId);

            @SuppressWarnings("ConstantConditions") final View selectView = item.findViewById(R.id.selection_view);

            if (i == selectIndex) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }

            //noinspection ConstantConditions
            item.findViewById(R.id.color_view).setBackgroundColor(colors[i]);
        }

        // Listeners are attached after show() because each needs the resulting dialog to cancel
        // it; the item views already belong to it through setView.
        final AlertDialog dialog = builder.show();

        for (int i = 0; i < 9; i++) {
            final int currentId = childIndexArray[i];
            final View item = view.findViewById(currentId);
            // SchemeClickListener reads this tag back as the scheme index.
            final Integer schemeIndex = i;
			item.setTag(schemeIndex);
			item.setOnClickListener(new SchemeClickListener(dialog, listener));
        }
    }

    /**
     * setTheme only affects views created afterwards, so this must run before the activity
     * inflates its content.
     */
    public static void applyTheme(final Activity activity) {
        final boolean dark = isDarkScheme(activity);

        final int styleId = dark ?
                R.style.AppTheme_DarkActionBar : R.style.AppTheme;

        activity.setTheme(styleId);
    }

    public static void applyStatusBarColor(final Activity context, final boolean dark) {
        // Window.setStatusBarColor does not exist below Lollipop, so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int statusBarColor = getStatusBarColor(context);
            context.getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Phones with a preset index use darkFlags. Otherwise the "is-dark" string in the
     * VkThemeInterface preferences decides: it counts as dark only if it is exactly "true" or
     * "TRUE" with the quote characters included. Only when that key is absent does the
     * SCHEME_PREFS "isDark" boolean decide, defaulting to false.
     */
    public static boolean isDarkScheme(final Context context) {
        boolean dark = false;

        if (!DeviceFormFactor.isTablet(context)) {
            final int schemeIndex = SettingsActivity.getSchemeIndex(context);

            if (schemeIndex >= 0 && schemeIndex < 9) {
                dark = darkFlags[schemeIndex];
            } else {
                final String prefsName = VkThemeInterface.prefsName;
                final SharedPreferences sharedPreferences =
                        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                final String isDarkText = sharedPreferences.getString("is-dark", null);

                if (isDarkText != null) {
                    if (Utils.equalsNullable(isDarkText, "\"true\"") ||
                            Utils.equalsNullable(isDarkText, "\"TRUE\"")	) {
                        dark = true;
                    }
                } else {
                    final String FLAGS_NAME = "SCHEME_PREFS";
                    final SharedPreferences flagsPrefs = context.getSharedPreferences(FLAGS_NAME, Context.MODE_PRIVATE);

                    dark = flagsPrefs.getBoolean("isDark", false);
                }
            }

        }

        return dark;
    }

    /**
     * On phones with a non-preset index, "color-main" from the VkThemeInterface preferences is
     * parsed; a missing value (parseColor throws on null) or an unparsable one falls back to the
     * SCHEME_PREFS "schemeColor" int, defaulting to colors[0].
     */
    public static int getPrimaryColor(final Context context) {
        int checkColor = 0;

        if (DeviceFormFactor.isTablet(context)) {
            checkColor = ApiCompatibilityUtils.getColor(context.getResources(),
                    R.color.default_primary_color);
        } else {
            final int schemeIndex = SettingsActivity.getSchemeIndex(context);

            if (schemeIndex >= 0 && schemeIndex < 9) {
                checkColor = colors[schemeIndex];
            } else {
                final String prefsName = VkThemeInterface.prefsName;
                final SharedPreferences sharedPreferences =
                        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                final String colorStr = sharedPreferences.getString("color-main", null);
                try {
                    checkColor = parseColor(colorStr);
                } catch (final Exception exception) {
                    final String FLAGS_NAME = "SCHEME_PREFS";
                    final SharedPreferences flagsPrefs = context.getSharedPreferences(FLAGS_NAME, Context.MODE_PRIVATE);

                    checkColor = flagsPrefs.getInt("schemeColor", SchemeSelectDialog.colors[0]);
                }
            }
        }

        return checkColor;
    }

    /**
     * Same resolution as getPrimaryColor, using "color-second" and then "schemeStatusBarColor",
     * with statusBarColors[0] as the last default.
     */
    public static int getStatusBarColor(final Context context) {
        int checkColor = 0;

        if (DeviceFormFactor.isTablet(context)) {
            checkColor = Color.BLACK;
        } else {
            final int schemeIndex = SettingsActivity.getSchemeIndex(context);

            if (schemeIndex >= 0 && schemeIndex < 9) {
                checkColor = SchemeSelectDialog.statusBarColors[schemeIndex];
            } else {
                final String prefsName = VkThemeInterface.prefsName;
                final SharedPreferences sharedPreferences =
                        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                final String colorStr = sharedPreferences.getString("color-second", null);
                try {
                    checkColor = parseColor(colorStr);
                } catch (final Exception exception) {
                    final String FLAGS_NAME = "SCHEME_PREFS";
                    final SharedPreferences flagsPrefs = context.getSharedPreferences(FLAGS_NAME, Context.MODE_PRIVATE);

                    checkColor = flagsPrefs.getInt("schemeStatusBarColor",
                            SchemeSelectDialog.statusBarColors[0]);
                }
            }
        }

        return checkColor;
    }

    /**
     * The range check uses the length of the sheme_names array, and tablets get a name here like
     * phones do.
     */
    public static String getSchemeName(final Context context) {
        final int schemeIndex = SettingsActivity.getSchemeIndex(context);

        final String[] names = context.getResources().getStringArray(R.array.sheme_names);

        if (schemeIndex >= 0 && schemeIndex < names.length) {
            return names[schemeIndex];
        } else {
            return context.getString(R.string.vk_theme_color_name);
        }
    }

    /**
     * Strips every quote and '#', parses the rest as hex and forces full opacity when the alpha
     * byte is zero. Example: "#1a2b3c" in quotes gives 0x001A2B3C, alpha 0, so 0xFF1A2B3C;
     * "CC112233" keeps alpha 0xCC. Null, empty or non-hex input throws, and both callers catch
     * that.
     */
    private static int parseColor(final String colorStr) {
        final String colorInput = colorStr.replace("\"", "").replace("#", "");
        // Read as a long, so eight digits with an alpha of 80 or more still fit.
        int colorInt = (int) Long.parseLong(colorInput, 16);

        if ((colorInt & 0xFF000000) == 0) {
            colorInt = colorInt | 0xFF000000;
        }

        return colorInt;
    }

    /**
     * Called after the new scheme index is saved and the dialog closed, before open tabs are told
     * to recolour.
     */
    public interface OnChangeListener {
        void onChange();
    }

    static final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
        }
    }

    static final class SchemeClickListener extends DebouncedClickListener {
        private AlertDialog dialog;

        private OnChangeListener listener;

        SchemeClickListener(final AlertDialog dialog,
                final OnChangeListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public final void onDebouncedClick(final View view) {
            // The tag is the Integer set in setupItems; it is unboxed for setSchemeIndex.
            final Integer tag = (Integer)view.getTag();
            final Context context = this.dialog.getContext();
            SettingsActivity.setSchemeIndex(context, tag);

            ChromeApplication.analyticsUserEvent("change theme",
                    "index: " + tag);

            this.dialog.cancel();

            if (this.listener != null) {
                this.listener.onChange();
            }

            // Every running ChromeActivity is refreshed, not only the one showing the dialog;
            // cleared references give null, which fails the instanceof test.
            final List<WeakReference<Activity>> activities =
                    ApplicationStatus.getRunningActivities();

            for (final WeakReference<Activity> activity : activities) {
                final Activity cActivity = activity.get();

                if (cActivity instanceof ChromeActivity) {
                    final ChromeActivity cChromeActivity = (ChromeActivity) cActivity;

                    final TabModelSelector tabModelSelector =
                            cChromeActivity.getTabModelSelector();

                    if (tabModelSelector != null) {
                        // getModel(false) is the normal, non-incognito tab model, so incognito
                        // tabs are not recoloured here.
                        final TabModel tabModel = tabModelSelector.getModel(false);
                        for (int i = 0; i < tabModel.getCount(); i++) {
                            tabModel.getTabAt(i).themeColorChange();
                        }
                    }
                }
            }
        }
    }
}
