package com.obsatec.android;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

/**
 * Switching storage lists the folder in the button's tag, possibly replaced in onCreate.
 */
class SelectPathActivity$3 implements RadioGroup.OnCheckedChangeListener {

	private SelectPathActivity activity;

	SelectPathActivity$3(SelectPathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton button = (RadioButton) group.findViewById(checkedId);
		activity.setCurrentDir((File) button.getTag());
	}
}
