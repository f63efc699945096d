package com.obsatec.android;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import java.io.File;

/**
 * The OK button creates the typed name inside the current folder.
 */
class SelectPathActivity$1$2 implements DialogInterface.OnClickListener {
	private SelectPathActivity$1 owner;
	private EditText input;

	SelectPathActivity$1$2(SelectPathActivity$1 owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		Editable value = input.getText();
		// A failed mkdir is ignored. The folder is relisted either way, so a new folder shows up.
		new File(owner.activity.currentDir, value.toString()).mkdir();
		owner.activity.setCurrentDir(owner.activity.currentDir);
	}
}
