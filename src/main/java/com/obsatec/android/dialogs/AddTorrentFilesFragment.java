/*
 * Lists a torrent's files as checkboxes so the user chooses which to download, with a summary line
 * above the list. Each row's checkbox carries its TorrentFile as its tag. A click writes the
 * checked state into that file's selected flag, redraws the list, rebuilds the summary through
 * refreshInfo and then tells the OnChangeSelectedListener. The torrent and listener are package
 * fields shared by the fragment, its nested adapter and the click listener.
 */
package com.obsatec.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.TorrentUtils;

import org.chromium.chrome.R;

/**
 * Этот класс позволяет управлять: какие файлы добавить в скачивание.
 */
public class AddTorrentFilesFragment extends Fragment {
    TorrentInfo torrent;
    OnChangeSelectedListener listener;
    private ListView listView;

    FilesListAdapter adapter;
    private TextView topTextView;

    public static Fragment newInstance(TorrentInfo torrent, OnChangeSelectedListener listener) {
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

        // topTextView was found in onCreateView, so the summary can be filled here; the adapter is
        // built after it and reads torrent for its row count.
        refreshInfo();

        // The byte argument is not read; it only selects the package-visible constructor, which
        // forwards to the private one.
        adapter = new FilesListAdapter(this, (byte) 0);
        listView.setAdapter(adapter);
    }

    public final void setTorrent(TorrentInfo torrent, OnChangeSelectedListener listener) {
        this.torrent = torrent;
        this.listener = listener;

        // Only the summary text is rebuilt here; the adapter is not notified.
        refreshInfo();
    }

    final void refreshInfo() {
        // Before onCreateView, topTextView is null and the call does nothing. Each run calls
        // torrent.updateSelection() first, then replaces the tokens |1 to |4 with selected count,
        // file count, selected size and total size, so with 3 of 10 files chosen the numbers 3 and
        // 10 go into |1 and |2.
        if (topTextView != null) {
            if (torrent == null) {
                topTextView.setText("...");
            } else {
                torrent.updateSelection();
                topTextView.setText(getString(R.string.torrent_dialog_files_info)
                        .replace("|1", Integer.toString(torrent.selectedCount))
                        .replace("|2", Integer.toString(torrent.fileCount))
                        .replace("|3", TorrentUtils.formatSize(getActivity(), torrent.selectedSize))
                        .replace("|4", TorrentUtils.formatSize(getActivity(), torrent.totalSize)));
            }
        }
    }

    public interface OnChangeSelectedListener
    {

        void onSelectionChanged();
    }

    static class FilesListAdapter extends BaseAdapter
    {
        final AddTorrentFilesFragment fragment;

        private FilesListAdapter(AddTorrentFilesFragment addTorrentFilesFragment)
        {
            fragment = addTorrentFilesFragment;
        }

        FilesListAdapter(AddTorrentFilesFragment addTorrentFilesFragment, byte marker)
        {
            this(addTorrentFilesFragment);
        }

        @Override
        public int getCount() {
            // The row count comes from torrent.fileCount; each position up to it is read from
            // torrent.files.
            return fragment.torrent == null ? 0 : fragment.torrent.fileCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                final LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.dialog_add_torrent_next_files_list_item, null);
                holder = new ViewHolder(this, (byte) 0);
                holder.sizeText = (TextView) view.findViewById(R.id.tvFileSize);
                holder.checkBox = (CheckBox) view.findViewById(R.id.chbFileName);
                holder.checkBox.setOnClickListener(new CheckBoxClickListener(this));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Rows are recycled, so every holder field is reset from the file at position i. The
            // file is stored as the checkbox tag so the click listener can update it.
            final TorrentFile torrentFile = (TorrentFile) fragment.torrent.files.get(i);
            holder.sizeText.setText(TorrentUtils.formatSize(fragment.getActivity(), torrentFile.size));
            holder.checkBox.setText(torrentFile.path);
            holder.checkBox.setChecked(torrentFile.selected);
            holder.checkBox.setTag(torrentFile);

            // Selected files are drawn in the idle bar color and unselected ones in the disabled
            // color, for both the size and the name.
            if (torrentFile.selected) {
                holder.sizeText.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
                holder.checkBox.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
            } else {
                holder.sizeText.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
                holder.checkBox.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
            }

            return view;
        }

        /**
         * Holds the row's size text and checkbox so recycled views skip findViewById; the adapter
         * passed in is not kept.
         */
        static class ViewHolder
        {

            TextView sizeText;
            CheckBox checkBox;

            private ViewHolder(FilesListAdapter adapter)
            {
            }

            ViewHolder(FilesListAdapter adapter, byte marker)
            {
                this(adapter);
            }
        }

        static class CheckBoxClickListener
            implements View.OnClickListener
        {

            @Override
            public void onClick(View view)
            {
                // The tag set in getView links this checkbox to its TorrentFile, so the new
                // checked state goes straight into that file's selected flag.
                CheckBox checkbox = (CheckBox)view;
                ((TorrentFile) checkbox.getTag()).selected = checkbox.isChecked();
                if (checkbox.isChecked())
                    checkbox.setTextColor(adapter.fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
                else
                    checkbox.setTextColor(adapter.fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
                // notifyDataSetChanged redraws the rows so the size text color matches, and
                // refreshInfo rebuilds the summary from the new flags. The listener is called last
                // with no null check, so it must be set.
                adapter.fragment.adapter.notifyDataSetChanged();
                adapter.fragment.refreshInfo();
                adapter.fragment.listener.onSelectionChanged();
            }

            private FilesListAdapter adapter;

            CheckBoxClickListener(FilesListAdapter filesListAdapter)
            {
                adapter = filesListAdapter;
            }
        }
    }
}
