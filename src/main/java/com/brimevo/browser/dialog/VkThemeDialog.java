/*
 * Lets the user choose which of four parts of the VK theme to apply and remembers that choice
 * between showings. The boxes are restored from "checkBox0".."checkBox3" in the VK_THEME
 * preferences, and on OK saveCheckBoxStates writes them back before the chosen set reaches the
 * caller. Cancel, back or an outside touch only closes the dialog, so boxes changed then are not
 * stored.
 */
package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import java.util.HashSet;
import java.util.Set;

import org.chromium.chrome.R;

public class VkThemeDialog {

    /**
     * Shows the four parts of the VK theme (page, wallpaper, browser, share) as checkboxes in
     * their stored states, all checked until first saved. OK saves them and hands the chosen
     * parts to the listener.
     */
    public static void show(final Context context, final OnOkClickListener listener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_vk_theme, null);
        final SharedPreferences settings = context.getSharedPreferences("VK_THEME", Context.MODE_PRIVATE);
        final int[] ids = {R.id.check_box0, R.id.check_box1, R.id.check_box2, R.id.check_box3};
        final CheckBox[] boxes = new CheckBox[ids.length];
        for (int i = 0; i < ids.length; i++) {
            boxes[i] = (CheckBox) view.findViewById(ids[i]);
            boxes[i].setChecked(settings.getBoolean("checkBox" + i, true));
        }
        new AlertDialog.Builder(context).setTitle(R.string.vk_theme_title).setView(view)
                .setPositiveButton(R.string.vk_theme_ok,
                        new OkClickListener(context, boxes[0], boxes[1], boxes[2], boxes[3], listener))
                .setNegativeButton(R.string.CANCEL, new CancelClickListener())
                .setOnCancelListener(new CancelListener())
                .show();
    }

    /**
     * The key order checkBox0..checkBox3 must match show, which restores box i from "checkBox" + i
     * and the ids check_box0..check_box3.
     */
    static void saveCheckBoxStates(final Context context, final CheckBox pageBox,
             final CheckBox wallpaperBox, final CheckBox browserBox, final CheckBox shareBox) {

        // Disk checks are relaxed because getSharedPreferences can read the file on this main
        // thread; allowThreadDiskWrites returns the policy in force before both relaxations, and
        // the finally restores it even if a write throws.
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
		StrictMode.allowThreadDiskReads();

		try {
			final SharedPreferences settings = context
					.getSharedPreferences("VK_THEME", Context.MODE_PRIVATE);

			final SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("checkBox0", pageBox.isChecked());
			editor.putBoolean("checkBox1",
					wallpaperBox.isChecked());
			editor.putBoolean("checkBox2",
					browserBox.isChecked());
			editor.putBoolean("checkBox3", shareBox.isChecked());

			// apply updates the in-memory values at once, so the next show sees them, while the
			// disk write finishes in the background.
			editor.apply();
		} finally {
			StrictMode.setThreadPolicy(threadPolicy);
		}
    }

    /**
     * Gets the parts of the VK theme that the user chose to apply.
     */
    public interface OnOkClickListener {
        void onOkClick(Set<VkThemeType> themeSet);
    }

    /**
     * One constant per checkbox in OkClickListener, in checkBox0..checkBox3 order.
     */
    public enum VkThemeType {
        PAGE, WALLPAPER, BROWSER, SHARE
    }

    /**
     * OK handler: saves the checkbox states first, then hands the checked boxes to the listener as
     * theme types.
     */
    static final class OkClickListener implements DialogInterface.OnClickListener {
        private Context context;
        private CheckBox pageBox;
        private CheckBox wallpaperBox;
        private CheckBox browserBox;
        private CheckBox shareBox;
        private OnOkClickListener listener;

        OkClickListener(Context context, CheckBox pageBox, CheckBox wallpaperBox, CheckBox browserBox,
                CheckBox shareBox, OnOkClickListener listener) {
            this.context = context;
            this.pageBox = pageBox;
            this.wallpaperBox = wallpaperBox;
            this.browserBox = browserBox;
            this.shareBox = shareBox;
            this.listener = listener;
        }

        @Override
        public final void onClick(final DialogInterface dialog, final int which) {

            VkThemeDialog.saveCheckBoxStates(this.context, this.pageBox, this.wallpaperBox,
                    this.browserBox, this.shareBox);

            // The set has no order; an empty set is still passed when every box is unchecked.
            final Set<VkThemeType> themeSet = new HashSet<>();

            if (this.pageBox.isChecked()) {
                themeSet.add(VkThemeType.PAGE);
            }

            if (this.wallpaperBox.isChecked()) {
                themeSet.add(VkThemeType.WALLPAPER);
            }

            if (this.browserBox.isChecked()) {
                themeSet.add(VkThemeType.BROWSER);
            }

            if (this.shareBox.isChecked()) {
                themeSet.add(VkThemeType.SHARE);
            }

            // With a null listener the states are still saved; only the callback is skipped.
            if (this.listener != null) {
                this.listener.onOkClick(themeSet);
            }
        }
    }

    static final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {

        }
    }

    /**
     * Back or a touch outside the dialog ends here, and nothing is saved.
     */
    static final class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public final void onCancel(final DialogInterface dialog) {

        }
    }
}
