package com.obsatec.android.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.chromium.chrome.R;

/**
 * Lists torrents to restore with checkboxes. names and checkedStates follow the entry order of the
 * torrents map.
 */
class RestoreTorrentDialog$FilesListAdapter extends BaseAdapter
{
    public RestoreTorrentDialog$FilesListAdapter(HashMap selectedTorrents) {
        torrents = selectedTorrents;
        names = new ArrayList<String>(torrents.size());
        checkedStates = new ArrayList<Boolean>(torrents.size());

        // Every torrent starts checked.
        for (Map.Entry entry : (Set<Map.Entry>) torrents.entrySet()) {
            String name = ((MediaGetTorrentContainer) entry.getValue()).contentName;
            // A torrent with an empty name is listed by its hash.
            if (Utils.isEmpty(name)) {
                name = ((MediaGetTorrentContainer) entry.getValue()).hash;
            }
            names.add(name);
            checkedStates.add(true);
        }
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RestoreTorrentDialog$FilesListAdapter$ViewHolder holder;
        if (view == null) {
            final LayoutInflater psychic = (LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater");
            view = psychic.inflate(R.layout.dialog_add_torrent_next_files_list_item, null);
            // Reuses the file row layout and hides its size text.
            view.findViewById(R.id.tvFileSize).setVisibility(View.GONE);
            holder = new RestoreTorrentDialog$FilesListAdapter$ViewHolder(this, (byte) 0);
            holder.checkBox = (CheckBox) view.findViewById(R.id.chbFileName);
            holder.checkBox.setOnClickListener(new RestoreTorrentDialog$FilesListAdapter$1(this));
            view.setTag(holder);
        } else {
            holder = (RestoreTorrentDialog$FilesListAdapter$ViewHolder) view.getTag();
        }

        // Text and check state are set on every bind so recycled rows show their own entry.
        holder.checkBox.setText((CharSequence) names.get(i));
        holder.checkBox.setChecked((Boolean) checkedStates.get(i));

        return view;
    }

    /**
     * Walks the map in the same order as the constructor, so index i refers to the same entry in
     * both lists.
     */
    public final HashMap getCheckedTorrents() {
        HashMap checkedTorrents = new HashMap();

        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) torrents.entrySet()) {
            // The size check keeps an index past the state list from being read.
            if (i < checkedStates.size() && (Boolean) checkedStates.get(i)) {
                checkedTorrents.put(entry.getKey(), entry.getValue());
            }

            i++;
        }
        return checkedTorrents;
    }

    ArrayList names;
    ArrayList checkedStates;
    private HashMap torrents;
}
