package com.brimevo.browser.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.HashSet;
import java.util.Set;

/**
 * OK handler: saves the checkbox states first, then hands the checked boxes to the listener as
 * theme types.
 */
final class VkThemeDialog$1 implements DialogInterface.OnClickListener {
	private Context context;
	private CheckBox pageBox;
	private CheckBox wallpaperBox;
	private CheckBox browserBox;
	private CheckBox shareBox;
	private VkThemeDialog$OnOkClickListener listener;

	VkThemeDialog$1(Context context, CheckBox pageBox, CheckBox wallpaperBox, CheckBox browserBox,
			CheckBox shareBox, VkThemeDialog$OnOkClickListener listener) {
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

		if (this.listener != null) {
			this.listener.onOkClick(themeSet);
		}
    }
}
