package com.obsatec.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.chromium.chrome.R;

/**
 * Диалоговое окно удаления торрента.
 * Удаляем сам торрент или все данные вместе с каталогом загрузки
 */
public class RemoveTorrentDialog {

    /**
     * Asks whether to remove only the torrent or its downloaded data too. The listener may be
     * null.
     */
    public static void show(Context context, String infoHash, String torrentName,
                            RemoveTorrentDialog$OnOkClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_remove_torrent, null);
        ((TextView)view.findViewById(R.id.text_view)).setText(torrentName);
        builder.setView(view);
        builder.setTitle(R.string.torrent_remove_dialog_title);
        // The Yes handler reads the radio choice from this view when clicked.
        builder.setPositiveButton(R.string.Yes, new RemoveTorrentDialog$1(view, context, infoHash, listener));
        // No just closes the dialog; nothing is removed and the listener is not called.
        builder.setNegativeButton(R.string.No, new RemoveTorrentDialog$2());
        builder.show();
    }
}
