package com.obsatec.android;

import android.view.View;

/**
 * Up button: lists the parent folder. The button is only enabled when canGoUp was set.
 */
class SelectPathActivity$2 implements View.OnClickListener {
	private SelectPathActivity activity;

	SelectPathActivity$2(SelectPathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setCurrentDir(activity.currentDir.getParentFile());
	}
}
