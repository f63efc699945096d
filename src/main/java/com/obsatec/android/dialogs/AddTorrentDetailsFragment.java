/*
 * Shows a chosen torrent's content name, save folder, free space in that folder, total and
 * selected sizes and selected file count, and lets the user pick another folder. Values come from
 * a TorrentInfo given through newInstance or setTorrent. updateViews copies them into the text
 * views once those exist, and onCreateView also calls it, so a torrent set before the view exists
 * is still shown. The change button starts SelectPathActivity, and a path delivered to
 * onActivityResult is written into torrent.path and shown.
 */
package com.obsatec.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotor.common_lib.click.DebouncedClickListener;
import com.obsatec.android.SelectPathActivity;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.TorrentUtils;
import com.calvotor.common_lib.util.Utils;

import org.chromium.chrome.R;

/**
 * После выбора файла торрента этот класс отображает информацию для дальнейшего действия.
 * Тут мы можем задать путь, куда сохраняется контент торрента
 */
public class AddTorrentDetailsFragment extends Fragment {
    private TorrentInfo torrent;
    private TextView availableSpaceView;
    private TextView contentNameView;
    private TextView savePathView;
    private TextView totalSizeView;
    private TextView selectedSizeView;
    private TextView selectedFilesSizeView;

    public static Fragment newInstance(TorrentInfo torrent) {
        final AddTorrentDetailsFragment fragment = new AddTorrentDetailsFragment();
        // Unlike setTorrent, this does not fill an empty path from preferences.
        fragment.torrent = torrent;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_add_torrent_next_details, container, false);

        contentNameView = (TextView) view.findViewById(R.id.tvTorrentContentName);
        savePathView = (TextView) view.findViewById(R.id.tvSaveToPath);
        availableSpaceView = (TextView) view.findViewById(R.id.tvAvailableSpaceLabel);
        totalSizeView = (TextView) view.findViewById(R.id.tvTotalSize);
        selectedSizeView = (TextView) view.findViewById(R.id.tvSelectedSize);
        selectedFilesSizeView = (TextView) view.findViewById(R.id.tvfSelectedFilesSize);

        view.findViewById(R.id.btnChangeSaveToPath).setOnClickListener(new ChangePathClickListener(this));

        // Fills the views at once in case the torrent was set before the view existed.
        updateViews();

        return view;
    }

    public final void setTorrent(TorrentInfo torrent) {
        this.torrent = torrent;

        // An empty path is replaced with the saved default folder from preferences before display,
        // so the path and free-space lines have a folder to show.
        if (this.torrent != null
                && Utils.isEmpty(this.torrent.path)) {
            this.torrent.path = MediaGetPreferences.getTorrentSavePath(getActivity());
        }

        updateViews();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When no path comes back, torrent.path and the views stay as they were.
        final String path = SelectPathActivity.getSelectedPath(requestCode, data);
        if (path != null) {
            torrent.path = path;
            updateViews();
        }
    }

    public final void updateViews() {
        // availableSpaceView is null until onCreateView runs, so earlier calls only store the
        // torrent and change no view.
        if (torrent != null && availableSpaceView != null) {
            savePathView.setText(torrent.path);
            // The string resource holds a |1 token that is swapped for the formatted free space at
            // torrent.path.
            availableSpaceView.setText(
                    getString(R.string.torrent_available_size).replace("|1", TorrentUtils.getFormattedAvailableSpace(getActivity(), torrent.path)));
            contentNameView.setText(torrent.contentName);
            totalSizeView.setText(TorrentUtils.formatSize(getActivity(), torrent.totalSize));
            selectedSizeView.setText(TorrentUtils.formatSize(getActivity(), torrent.selectedSize));
            // |1 becomes selectedCount and |2 becomes fileCount.
            selectedFilesSizeView.setText(
                    getString(R.string.torrent_dialog_of).replace("|1", "" + torrent.selectedCount).replace("|2", "" + torrent.fileCount));

            final boolean hasEnoughSpace = TorrentUtils.hasEnoughSpace(getActivity(), torrent);
            // setTextColor takes ARGB: 0x7F636363 is grey at about half opacity, used when
            // hasEnoughSpace is true, and 0xffff0000 is opaque red otherwise.
            availableSpaceView.setTextColor(hasEnoughSpace ? 0x7F636363 : 0xffff0000);

        }
    }

    static class ChangePathClickListener extends DebouncedClickListener {
        ChangePathClickListener(AddTorrentDetailsFragment addTorrentDetailsFragment)
        {
            fragment = addTorrentDetailsFragment;
        }

        @Override
        public final void onDebouncedClick(View view)
        {
            SelectPathActivity.start(fragment.getActivity());
        }

        private AddTorrentDetailsFragment fragment;
    }
}
