package com.obsatec.android.dialogs;

/**
 * Called after removal is requested and the dialog closed.
 */
public interface RemoveTorrentDialog$OnOkClickListener {

    void onOk();
}
