package com.obsatec.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.obsatec.android.service.BrimevoDownloadService;

import org.chromium.chrome.R;

/**
 * Yes handler: removes the torrent by infoHash using the radio choice, then notifies the listener.
 */
final class RemoveTorrentDialog$1 implements DialogInterface.OnClickListener {
    RemoveTorrentDialog$1(View view, Context context, String infoHash, RemoveTorrentDialog$OnOkClickListener listener) {
        this.dialogView = view;
        this.context = context;
        this.torrentId = infoHash;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dlg, int id) {
        // Only the rbContent choice removes the data; any other choice, or none, removes the
        // torrent only.
        boolean removeAllData = ((RadioGroup) dialogView.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.rbContent;
        // Mode 1 removes the data as well, mode 0 keeps it.
        BrimevoDownloadService.removeTorrent(context, torrentId, removeAllData ? 1 : 0);
        dlg.dismiss();
        if (listener != null)
            listener.onOk();
    }


    private View dialogView;
    private Context context;
    private String torrentId;
    private RemoveTorrentDialog$OnOkClickListener listener;
}
