/*
 * Asks whether to remove a torrent, showing its name, and offers a radio choice between removing
 * only the torrent or its downloaded content as well. Yes passes the choice to
 * BrimevoDownloadService.removeTorrent by info hash and then calls the optional OnOkClickListener.
 * No just closes the dialog.
 */
package com.obsatec.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsatec.android.service.BrimevoDownloadService;

import org.chromium.chrome.R;

/**
 * Диалоговое окно удаления торрента.
 * Удаляем сам торрент или все данные вместе с каталогом загрузки
 */
public class RemoveTorrentDialog {

    public static void show(Context context, String infoHash, String torrentName,
                            OnOkClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_remove_torrent, null);
        ((TextView)view.findViewById(R.id.text_view)).setText(torrentName);
        builder.setView(view);
        builder.setTitle(R.string.torrent_remove_dialog_title);
        // The listener keeps the inflated view, so it reads the radio group when Yes is tapped,
        // not when the dialog opens.
        builder.setPositiveButton(R.string.Yes, new YesClickListener(view, context, infoHash, listener));
        builder.setNegativeButton(R.string.No, new NoClickListener());
        builder.show();
    }

    public interface OnOkClickListener {

        void onOk();
    }

    static final class YesClickListener implements DialogInterface.OnClickListener {
        YesClickListener(View view, Context context, String infoHash, OnOkClickListener listener) {
            this.dialogView = view;
            this.context = context;
            this.torrentId = infoHash;
            this.listener = listener;
        }

        @Override
        public final void onClick(DialogInterface dlg, int id) {
            // Only the rbContent button maps to 1. Any other button, or no selection (reported as
            // -1), maps to 0.
            boolean removeAllData = ((RadioGroup) dialogView.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.rbContent;
            BrimevoDownloadService.removeTorrent(context, torrentId, removeAllData ? 1 : 0);
            dlg.dismiss();
            // The callback runs after removeTorrent returns and the dialog is dismissed, and is
            // skipped when no listener was given.
            if (listener != null)
                listener.onOk();
        }


        private View dialogView;
        private Context context;
        private String torrentId;
        private OnOkClickListener listener;
    }

    static final class NoClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dlg, int id) {
            dlg.dismiss();
        }
    }
}
