package com.obsatec.android.dialogs;

/**
 * Notified after each file checkbox toggle, once the file's flag and the summary line are updated.
 */
public interface AddTorrentFilesFragment$OnChangeSelectedListener
{

    void onSelectionChanged();
}
