package com.obsatec.android;

import android.content.DialogInterface;

/**
 * The "No" answer only dismisses the dialog and keeps the torrent record.
 */
final class SelectFileActivity$1 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
