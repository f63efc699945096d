package com.brimevo.browser.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.widget.CheckBox;

public class VkThemeDialog {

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
