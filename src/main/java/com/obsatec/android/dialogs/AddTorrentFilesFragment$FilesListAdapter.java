package com.obsatec.android.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.utils.TorrentUtils;

import org.chromium.chrome.R;

/**
 * Lists the torrent's files with checkboxes; row position i matches index i in torrent.files.
 */
class AddTorrentFilesFragment$FilesListAdapter extends BaseAdapter
{
    final AddTorrentFilesFragment fragment;

    private AddTorrentFilesFragment$FilesListAdapter(AddTorrentFilesFragment addTorrentFilesFragment)
    {
        super();
        fragment = addTorrentFilesFragment;
    }

    /**
     * The byte argument is ignored; it only gives package code access to the private constructor.
     */
    AddTorrentFilesFragment$FilesListAdapter(AddTorrentFilesFragment addTorrentFilesFragment, byte marker)
    {
        this(addTorrentFilesFragment);
    }

    @Override
    public int getCount() {
        // The row count comes from torrent.progress; each position up to it is read from
        // torrent.files.
        return fragment.torrent == null ? 0 : fragment.torrent.progress;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; rows get their data from torrent.files, not from getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AddTorrentFilesFragment$FilesListAdapter$ViewHolder holder;
        // Views are inflated and wired only once; recycled rows keep their holder and listener.
        if (view == null) {
            final LayoutInflater psychic = (LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater");
            view = psychic.inflate(R.layout.dialog_add_torrent_next_files_list_item, null);
            holder = new AddTorrentFilesFragment$FilesListAdapter$ViewHolder(this, (byte) 0);
            holder.sizeText = (TextView) view.findViewById(R.id.tvFileSize);
            holder.checkBox = (CheckBox) view.findViewById(R.id.chbFileName);
            holder.checkBox.setOnClickListener(new AddTorrentFilesFragment$FilesListAdapter$1(this));
            view.setTag(holder);
        } else {
            holder = (AddTorrentFilesFragment$FilesListAdapter$ViewHolder) view.getTag();
        }

        final TorrentFile torrentFile = (TorrentFile) fragment.torrent.files.get(i);
        holder.sizeText.setText(TorrentUtils.formatSize(fragment.getActivity(), torrentFile.size));
        holder.checkBox.setText(torrentFile.path);
        holder.checkBox.setChecked(torrentFile.selected);
        // The tag is set again on every bind because a recycled checkbox may still hold another
        // file.
        holder.checkBox.setTag(torrentFile);

        // Both branches set the colors so a recycled row drops the color from its last file.
        if (torrentFile.selected) {
            holder.sizeText.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
            holder.checkBox.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
        } else {
            holder.sizeText.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
            holder.checkBox.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
        }

        return view;
    }
}
