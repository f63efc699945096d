package com.obsatec.android;

import android.view.View;
import android.widget.AdapterView;

import com.obsatec.android.file.Option;

import java.io.File;

/**
 * Every row is a folder or the ".." entry, whose path is the parent, so every tap navigates.
 */
class SelectPathActivity$4 implements AdapterView.OnItemClickListener {

	private SelectPathActivity activity;

	SelectPathActivity$4(SelectPathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Option fo = (Option) activity.fileList.getAdapter().getItem(position);
		activity.setCurrentDir(new File(fo.getPath()));
	}
}
