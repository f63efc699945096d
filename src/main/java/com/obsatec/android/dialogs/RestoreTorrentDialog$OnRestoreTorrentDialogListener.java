package com.obsatec.android.dialogs;

import java.util.HashMap;

public interface RestoreTorrentDialog$OnRestoreTorrentDialogListener
{

    /**
     * Receives only the checked entries, keyed as in the map given to show.
     */
    void onRestore(HashMap hashmap);

    /**
     * Called for the No button and for cancel, never together with onRestore.
     */
    void onRestoreCancelled();
}
