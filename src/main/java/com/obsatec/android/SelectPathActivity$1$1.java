package com.obsatec.android;

import android.content.DialogInterface;

/**
 * The cancel button adds nothing beyond the dialog's own dismissal.
 */
class SelectPathActivity$1$1 implements DialogInterface.OnClickListener {
	SelectPathActivity$1$1(SelectPathActivity$1 owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
