package com.obsatec.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

import org.chromium.chrome.R;

/**
 * Диалоговое окно восстановления торрента, отображает список торрентов,
 * из которых пользователь выбирает те, что нужно восстановить.
 */
public class RestoreTorrentDialog {

    /**
     * An empty map shows no dialog, so the listener gets neither callback.
     */
    public static void show(Context context, HashMap selectedTorrents,
                            RestoreTorrentDialog$OnRestoreTorrentDialogListener listener) {
        if (selectedTorrents.size() == 0) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_restore_torrent, null);
        builder.setView(view);
        builder.setTitle(R.string.torrent_restore_dialog_title);
        final ListView listView = (ListView)view.findViewById(R.id.list_view);
        final RestoreTorrentDialog$FilesListAdapter adapter = new RestoreTorrentDialog$FilesListAdapter(selectedTorrents);
        listView.setAdapter(adapter);
        // Every close path reaches the listener: Yes with the checked entries, No or cancel as
        // cancelled.
        builder.setPositiveButton(R.string.Yes, new RestoreTorrentDialog$1(listener, adapter));
        builder.setNegativeButton(R.string.No, new RestoreTorrentDialog$2(listener));
        // Covers back press and outside touch, which bypass both buttons.
        builder.setOnCancelListener(new RestoreTorrentDialog$3(listener));
        builder.show();
    }
}
