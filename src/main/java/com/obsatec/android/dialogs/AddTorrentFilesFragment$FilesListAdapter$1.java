package com.obsatec.android.dialogs;

import android.view.View;
import android.widget.CheckBox;

import com.obsatec.android.service.TorrentFile;

import org.chromium.chrome.R;

/**
 * Row checkbox handler: copies the check state into the file it is tagged with and refreshes
 * everything that depends on it.
 */
class AddTorrentFilesFragment$FilesListAdapter$1
    implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        CheckBox checkbox = (CheckBox)view;
        ((TorrentFile) checkbox.getTag()).selected = checkbox.isChecked();
        if (checkbox.isChecked())
            checkbox.setTextColor(adapter.fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
        else
            checkbox.setTextColor(adapter.fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
        // Redraws the rows so the size text color also follows the new state.
        adapter.fragment.adapter.notifyDataSetChanged();
        adapter.fragment.refreshInfo();
        // Called with no null check, so a listener must be set before any row is clicked.
        adapter.fragment.listener.onSelectionChanged();
    }

    private AddTorrentFilesFragment$FilesListAdapter adapter;

    AddTorrentFilesFragment$FilesListAdapter$1(AddTorrentFilesFragment$FilesListAdapter filesListAdapter)
    {
        adapter = filesListAdapter;
    }
}
