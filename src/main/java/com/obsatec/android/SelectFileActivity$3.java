package com.obsatec.android;

import android.view.View;

/**
 * Up button: lists the parent folder. The button is only enabled when canGoUp was set.
 */
class SelectFileActivity$3 implements View.OnClickListener {
	private SelectFileActivity activity;

	SelectFileActivity$3(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setCurrentDir(activity.currentDir.getParentFile());
	}
}
