package com.obsatec.android.dialogs;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Caches a row's views so recycled rows skip findViewById.
 */
class AddTorrentFilesFragment$FilesListAdapter$ViewHolder
{

    TextView sizeText;
    CheckBox checkBox;

    private AddTorrentFilesFragment$FilesListAdapter$ViewHolder(AddTorrentFilesFragment$FilesListAdapter adapter)
    {
    }

    /**
     * The byte argument is ignored; it only gives package code access to the private constructor.
     */
    AddTorrentFilesFragment$FilesListAdapter$ViewHolder(AddTorrentFilesFragment$FilesListAdapter adapter, byte marker)
    {
        this(adapter);
    }
}
