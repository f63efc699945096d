package com.obsatec.android.dialogs;

import android.content.DialogInterface;

/**
 * Covers closing without a button, such as back press.
 */
final class RestoreTorrentDialog$3 implements DialogInterface.OnCancelListener {
    RestoreTorrentDialog$3(RestoreTorrentDialog$OnRestoreTorrentDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        if (listener != null) {
            listener.onRestoreCancelled();
        }
    }
    private RestoreTorrentDialog$OnRestoreTorrentDialogListener listener;
}
