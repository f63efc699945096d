package com.obsatec.android;

import android.os.AsyncTask;

import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.Option;
import com.obsatec.android.utils.StorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.chromium.chrome.R;

/**
 * Lists the subfolders of one folder off the main thread and shows them when done.
 */
class SelectPathActivity$FillCurrentDirTask extends AsyncTask<File, Void, List> {

	private SelectPathActivity activity;

	SelectPathActivity$FillCurrentDirTask(SelectPathActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(File... params) {
		return buildFileList(params);
	}

	@Override
	protected void onPostExecute(List result) {
		// A null result means the folder could not be listed, and the activity closes.
		if (result != null) {
			FileArrayAdapter fileArrayAdapter = new FileArrayAdapter(
					activity,
					R.layout.list_item_file,
					result,
					"");
			activity.fileList.setAdapter(fileArrayAdapter);
			activity.pathView.setText(activity.currentDir.getPath());
			if (activity.canGoUp) {
				activity.backButton.setEnabled(true);
			} else {
				activity.backButton.setEnabled(false);
			}
		} else {
			activity.finish(); // Current dir could not be listed
		}
	}

	/**
	 * Builds the sorted list of readable subfolders, headed by a parent
	 * entry when the folder is not a storage root.
	 *
	 * @return List of available folders, or null if the folder cannot be listed
	 */
	private List buildFileList(File... params) {
		List dirList;

		// Only the first parameter is listed.
		File root = params[0];

		File[] dirs = root.listFiles();
		if (dirs == null) return null;

		dirList = new ArrayList<Option>();
		try {
			// Files and unreadable folders are left out, since only a folder can be picked.
			for (File ff : dirs) {
				if (ff.isDirectory() && ff.canRead()) {
					dirList.add(new Option(ff.getName(),
							R.string.select_path_folder,
							ff.getAbsolutePath(),
							R.drawable.ic_list_item_folder));
				}
			}
		} catch (Exception e) {
			// Listing stops at the first entry that fails
		}
		Collections.sort(dirList);
		// Below a storage root, a ".." row for the parent goes first and canGoUp is set. At a root
		// neither happens.
		if (!StorageInfo.containsPath(activity.storageList, params[0].getPath())) {
			dirList.add(0, new Option("..",
					R.string.select_path_parent,
					params[0].getParent(),
					R.drawable.ic_list_item_folder));
			activity.canGoUp = true;
		} else {
			activity.canGoUp = false;
		}
		return dirList;
	}
}
