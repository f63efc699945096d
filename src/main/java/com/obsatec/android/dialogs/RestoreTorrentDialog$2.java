package com.obsatec.android.dialogs;

import android.content.DialogInterface;

/**
 * No handler: reports cancellation.
 */
final class RestoreTorrentDialog$2 implements DialogInterface.OnClickListener {
    RestoreTorrentDialog$2(RestoreTorrentDialog$OnRestoreTorrentDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dlg, int id) {
        // dismiss does not fire the cancel listener, so onRestoreCancelled runs once per click.
        dlg.dismiss();
        if (listener != null) {
            listener.onRestoreCancelled();
        }
    }
    private RestoreTorrentDialog$OnRestoreTorrentDialogListener listener;
}
