package com.obsatec.android.dialogs;

import android.content.DialogInterface;

/**
 * Closes the dialog without removing anything or calling the listener.
 */
final class RemoveTorrentDialog$2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dlg, int id) {
        dlg.dismiss();
    }
}
