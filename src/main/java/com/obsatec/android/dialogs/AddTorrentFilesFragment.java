package com.obsatec.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.TorrentUtils;

import org.chromium.chrome.R;

/**
 * Этот класс позволяет управлять: какие файлы добавить в скачивание.
 */
public class AddTorrentFilesFragment extends Fragment {
    /**
     * Package visible because the adapter and its row click handler read it directly.
     */
    TorrentInfo torrent;
    AddTorrentFilesFragment$OnChangeSelectedListener listener;
    private ListView listView;

    AddTorrentFilesFragment$FilesListAdapter adapter;
    private TextView topTextView;

    public static Fragment newInstance(TorrentInfo torrent, AddTorrentFilesFragment$OnChangeSelectedListener listener) {
        final AddTorrentFilesFragment fragment = new AddTorrentFilesFragment();
        fragment.torrent = torrent;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_add_torrent_next_files, container, false);
        topTextView = (TextView) v.findViewById(R.id.top_text_view);
        listView = (ListView) v.findViewById(R.id.list_view);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the summary before the list exists; the adapter reads fragment.torrent itself.
        refreshInfo();

        // The byte argument is ignored; it only reaches the private adapter constructor.
        adapter = new AddTorrentFilesFragment$FilesListAdapter(this, (byte) 0);
        listView.setAdapter(adapter);
    }

    /**
     * Before onCreateView has run, only the fields are set; refreshInfo skips the label until
     * topTextView exists.
     */
    public final void setTorrent(TorrentInfo torrent, AddTorrentFilesFragment$OnChangeSelectedListener listener) {
        this.torrent = torrent;
        this.listener = listener;

        refreshInfo();
    }

    /**
     * Recomputes the selection totals and rewrites the summary line above the list.
     */
    final void refreshInfo() {
        if (topTextView != null) {
            if (torrent == null) {
                // Shown while there is no torrent yet.
                topTextView.setText("...");
            } else {
                // Must run before the counts below are read, so they match the current checkbox
                // states.
                torrent.updateSelection();
                topTextView.setText(getString(R.string.torrent_dialog_files_info)
                        .replace("|1", Integer.toString(torrent.selectedCount))
                        .replace("|2", Integer.toString(torrent.progress))
                        .replace("|3", TorrentUtils.formatSize(getActivity(), torrent.selectedSize))
                        .replace("|4", TorrentUtils.formatSize(getActivity(), torrent.totalSize)));
            }
        }
    }
}
