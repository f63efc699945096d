package com.obsatec.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.chromium.chrome.R;

/**
 * New-folder button: asks for a name in a single-line field and creates the folder on OK.
 */
class SelectPathActivity$1 implements View.OnClickListener {
	/**
	 * Package-visible so the OK handler can reach currentDir and setCurrentDir.
	 */
	final SelectPathActivity activity;

	SelectPathActivity$1(SelectPathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final EditText input = new EditText(activity);
		input.setMaxLines(1);

		new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_create_folder)
				.setMessage(R.string.dialog_message_enter_folder_name)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new SelectPathActivity$1$2(this, input))
				.setNegativeButton(android.R.string.cancel, new SelectPathActivity$1$1(this)).show();
	}
}
