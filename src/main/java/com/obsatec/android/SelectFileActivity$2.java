package com.obsatec.android;

import android.app.Activity;
import android.content.DialogInterface;

import com.brimevo.browser.model.TorrentModel;
import com.calvotor.common_lib.database.Model;

/**
 * The "Yes" answer deletes the torrent record whose folder is missing.
 */
final class SelectFileActivity$2 implements DialogInterface.OnClickListener {

	private Activity activity;

	private TorrentModel model;

	SelectFileActivity$2(Activity activity, TorrentModel model) {
		this.activity = activity;
		this.model = model;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		Model.delete2(activity, model);
		// Drops the cached list of stored torrents after the delete, before closing the dialog.
		TorrentModel.clearCache();
		dialog.cancel();
	}
}
