package com.brimevo.browser.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.HashSet;
import java.util.Set;

/**
 * OK handler: saves the checkbox states first, then collects the checked boxes as theme types.
 */
final class VkThemeDialog$1 implements DialogInterface.OnClickListener {
	private Context context;
	private CheckBox pageBox;
	private CheckBox wallpaperBox;
	private CheckBox browserBox;
	private CheckBox shareBox;
	@Override
    public final void onClick(final DialogInterface dialog, final int which) {

        VkThemeDialog.saveCheckBoxStates(this.context, this.pageBox, this.wallpaperBox,
				this.browserBox, this.shareBox);

		// Each type appears at most once; the set is empty when nothing is checked.
		final Set<VkThemeDialog$VkThemeType> themeSet = new HashSet<>();

		if (this.pageBox.isChecked()) {
			themeSet.add(VkThemeDialog$VkThemeType.PAGE);
		}

		if (this.wallpaperBox.isChecked()) {
			themeSet.add(VkThemeDialog$VkThemeType.WALLPAPER);
		}

		if (this.browserBox.isChecked()) {
			themeSet.add(VkThemeDialog$VkThemeType.BROWSER);
		}

		if (this.shareBox.isChecked()) {
			themeSet.add(VkThemeDialog$VkThemeType.SHARE);
		}
    }
}
