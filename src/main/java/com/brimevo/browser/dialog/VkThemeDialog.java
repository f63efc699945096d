package com.brimevo.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import org.chromium.chrome.R;

public class VkThemeDialog {

    /**
     * Shows the four parts of the VK theme (page, wallpaper, browser, share) as checkboxes in
     * their stored states, all checked until first saved. OK saves them and hands the chosen
     * parts to the listener.
     */
    public static void show(final Context context, final VkThemeDialog$OnOkClickListener listener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_vk_theme, null);
        final SharedPreferences settings = context.getSharedPreferences("VK_THEME", 0);
        final int[] ids = {R.id.check_box0, R.id.check_box1, R.id.check_box2, R.id.check_box3};
        final CheckBox[] boxes = new CheckBox[ids.length];
        for (int i = 0; i < ids.length; i++) {
            boxes[i] = (CheckBox) view.findViewById(ids[i]);
            boxes[i].setChecked(settings.getBoolean("checkBox" + i, true));
        }
        new AlertDialog.Builder(context).setTitle(R.string.vk_theme_title).setView(view)
                .setPositiveButton(R.string.vk_theme_ok,
                        new VkThemeDialog$1(context, boxes[0], boxes[1], boxes[2], boxes[3], listener))
                .setNegativeButton(R.string.CANCEL, new VkThemeDialog$2())
                .setOnCancelListener(new VkThemeDialog$3())
                .show();
    }

    /**
     * Saves the four checkbox states to "VK_THEME" as checkBox0..checkBox3, in page, wallpaper,
     * browser, share order.
     */
    static void saveCheckBoxStates(final Context context, final CheckBox pageBox,
             final CheckBox wallpaperBox, final CheckBox browserBox, final CheckBox shareBox) {

        // The first returned policy is the original one, so restoring it in finally undoes both
        // relaxations, even if a write throws.
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
		StrictMode.allowThreadDiskReads();

		try {
			final SharedPreferences settings = context
					.getSharedPreferences("VK_THEME", 0);

			final SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("checkBox0", pageBox.isChecked());
			editor.putBoolean("checkBox1",
					wallpaperBox.isChecked());
			editor.putBoolean("checkBox2",
					browserBox.isChecked());
			editor.putBoolean("checkBox3", shareBox.isChecked());

			editor.apply();
		} finally {
			StrictMode.setThreadPolicy(threadPolicy);
		}
    }

}
