package com.obsatec.android.dialogs;

import android.view.View;
import android.widget.CheckBox;

/**
 * Row checkbox handler: finds the row by its label text and stores the new check state.
 */
class RestoreTorrentDialog$FilesListAdapter$1
    implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        CheckBox checkbox = (CheckBox)view;
        // If two torrents share a label, indexOf finds the first, so only that entry's state
        // changes.
        int i = adapter.names.indexOf(checkbox.getText().toString());
        if (i >= 0 && i < adapter.checkedStates.size())
            adapter.checkedStates.set(i, Boolean.valueOf(checkbox.isChecked()));
    }

    private RestoreTorrentDialog$FilesListAdapter adapter;

    RestoreTorrentDialog$FilesListAdapter$1(RestoreTorrentDialog$FilesListAdapter filesListAdapter)
    {
        adapter = filesListAdapter;
    }
}
