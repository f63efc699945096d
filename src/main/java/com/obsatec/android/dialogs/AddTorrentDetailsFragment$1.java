package com.obsatec.android.dialogs;

import android.view.View;

import com.obsatec.android.SelectPathActivity;
import com.calvotor.common_lib.click.DebouncedClickListener;

/**
 * Click handler for the change path button, bound to its fragment.
 */
class AddTorrentDetailsFragment$1 extends DebouncedClickListener {
    AddTorrentDetailsFragment$1(AddTorrentDetailsFragment addTorrentDetailsFragment)
    {
        super();
        fragment = addTorrentDetailsFragment;
    }

    @Override
    public final void onDebouncedClick(View view)
    {
        // The activity is looked up at click time, not stored.
        SelectPathActivity.start(fragment.getActivity());
    }

    private AddTorrentDetailsFragment fragment;
}
