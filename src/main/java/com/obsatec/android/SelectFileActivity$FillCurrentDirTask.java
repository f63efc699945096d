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
 * Lists one folder off the main thread and installs the rows in the list when done.
 */
class SelectFileActivity$FillCurrentDirTask extends AsyncTask<File, Void, List> {

	private SelectFileActivity activity;

	SelectFileActivity$FillCurrentDirTask(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List doInBackground(File... params) {
		return buildFileList(params);
	}

	@Override
	protected void onPostExecute(List result) {
		// A null result means listFiles failed (not a folder, or unreadable), and the activity
		// closes.
		if (result != null) {
			FileArrayAdapter fileArrayAdapter = new FileArrayAdapter(
					activity,
					R.layout.list_item_file,
					result,
					activity.highlightName);
			activity.fileList.setAdapter(fileArrayAdapter);
			// currentDir is read at post time. Older tasks are cancelled, so it matches the folder
			// just listed.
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

	private List buildFileList(File... params) {
		List dirList;

		// Only the first parameter is listed.
		File root = params[0];

		File[] dirs = root.listFiles();
		if (dirs == null) return null;

		dirList = new ArrayList<Option>();
		List fileList = new ArrayList<Option>();
		try {
			// Readable folders always appear. Other entries appear as file rows in command mode;
			// otherwise only those whose MIME type is application/x-bittorrent.
			for (File ff : dirs) {
				if (ff.isDirectory() && ff.canRead()) {
					dirList.add(new Option(ff.getName(),
							R.string.select_path_folder,
							ff.getAbsolutePath(),
							R.drawable.ic_list_item_folder));
				} else if (activity.fileCmdMode){
					fileList.add(new Option(ff.getName(),
							R.string.select_path_torrent_file,
							ff.getAbsolutePath(),
							R.drawable.ic_file_small));

				} else {
					String mimetype = activity.mimeTypes.getMimeType(ff.getName());

					if (mimetype.equals("application/x-bittorrent")) {
						fileList.add(new Option(ff.getName(),
								R.string.select_path_torrent_file,
								ff.getAbsolutePath(),
								R.drawable.ic_list_item_torrent_file));
					}
				}
			}
		} catch (Exception e) {
			// Listing stops at the first entry that fails
		}
		// Folders and files are sorted separately so all folders come first.
		Collections.sort(dirList);
		Collections.sort(fileList);
		dirList.addAll(fileList);
		// Below a storage root, a ".." row for the parent goes first and canGoUp is set. At a root
		// neither happens, so browsing never climbs above a storage.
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
