package com.obsatec.android.dialogs;

import android.content.DialogInterface;

/**
 * Yes handler: passes on only the checked entries of the original map.
 */
final class RestoreTorrentDialog$1 implements DialogInterface.OnClickListener {
    RestoreTorrentDialog$1(RestoreTorrentDialog$OnRestoreTorrentDialogListener listener, RestoreTorrentDialog$FilesListAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dlg, int id) {
        dlg.dismiss();
        if (listener != null) {
            // The map can be empty when every box was unchecked.
            listener.onRestore(adapter.getCheckedTorrents());
        }
    }
    private RestoreTorrentDialog$OnRestoreTorrentDialogListener listener;
    private RestoreTorrentDialog$FilesListAdapter adapter;
}
