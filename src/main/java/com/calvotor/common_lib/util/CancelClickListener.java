/*
 * Dialog button listener that only cancels the dialog; Utils.showAlert uses it for its OK button.
 */
package com.calvotor.common_lib.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
