package com.obsatec.android;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

/**
 * Switching storage lists the folder in the button's tag. onCreate may have replaced that tag with
 * the initial path or the app's dir.
 */
class SelectFileActivity$4 implements RadioGroup.OnCheckedChangeListener {

	private SelectFileActivity activity;

	SelectFileActivity$4(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton button = (RadioButton) group.findViewById(checkedId);
		activity.setCurrentDir((File) button.getTag());
	}
}
