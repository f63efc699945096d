package com.obsatec.android.dialogs;

import android.widget.CheckBox;

/**
 * Caches a row's checkbox so recycled rows skip findViewById.
 */
class RestoreTorrentDialog$FilesListAdapter$ViewHolder {

    CheckBox checkBox;

    private RestoreTorrentDialog$FilesListAdapter$ViewHolder(RestoreTorrentDialog$FilesListAdapter adapter)
    {
    }

    /**
     * The byte argument is ignored; it only gives package code access to the private constructor.
     */
    RestoreTorrentDialog$FilesListAdapter$ViewHolder(RestoreTorrentDialog$FilesListAdapter adapter, byte marker)
    {
        this(adapter);
    }
}
