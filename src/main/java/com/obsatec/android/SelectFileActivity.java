/*
 * Browses folders on device storage and either returns the path of a chosen torrent file to the
 * caller or, in file command mode, opens any chosen file in a viewing app. Each call to
 * setCurrentDir cancels the previous background listing and starts a FillCurrentDirTask. Its
 * buildFileList puts sorted folders before sorted files and adds a ".." entry unless the folder is
 * a storage root, and onPostExecute then installs the list, the path text and the back button
 * state. Storage radio buttons carry their start folder as a File tag, which StorageChangeListener
 * reads back.
 */
package com.obsatec.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotor.common_lib.database.Model;
import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.MimeTypeParser;
import com.obsatec.android.file.MimeTypes;
import com.obsatec.android.file.Option;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.utils.StorageInfo;
import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.TorrentModel;
import com.calvotor.common_lib.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.chromium.chrome.R;
import org.xmlpull.v1.XmlPullParserException;

public class SelectFileActivity extends AppActivity {

	/**
	 * Folder being shown. It is assigned before the listing task starts, so onPostExecute and
	 * onSaveInstanceState read the folder that was requested.
	 */
	File currentDir;
	ImageView backButton;
	ListView fileList;
	TextView pathView;
	/**
	 * StorageInfo entries. They build the radio buttons and mark the storage roots, where no ".."
	 * entry is offered.
	 */
	List storageList;

	/**
	 * Written by buildFileList on the worker thread before it returns, and read in onPostExecute
	 * to enable or disable the back button.
	 */
	boolean canGoUp = false;
	/**
	 * True when an initial path was supplied or restored. Every non-folder entry is then listed,
	 * and a click opens the file instead of returning it.
	 */
	boolean fileCmdMode = false;

	private FillCurrentDirTask fillTask;

	MimeTypes mimeTypes;

	/**
	 * Name passed to FileArrayAdapter for each listing. It is saved across recreation only when it
	 * is non-empty.
	 */
	String highlightName;

	void setCurrentDir(File dir)
	{
		currentDir = dir;
		// A cancelled AsyncTask does not get onPostExecute, so only the newest folder's list
		// reaches the screen.
		if (fillTask != null) {
			fillTask.cancel(true);
		}
		fillTask =  new FillCurrentDirTask(this);
		fillTask.execute(dir);
	}

	public static void start(Activity context)
	{
		Intent i =  new Intent(context, SelectFileActivity.class);
		// Request code 12 is what getSelectedPath checks. With no extras, onCreate opens at the
		// saved torrent path in torrent-picking mode.
		context.startActivityForResult(i, 12);
	}

	/**
	 * If the torrent's folder (m.getSavePath()) is gone, this offers to delete the record instead of
	 * browsing. Otherwise it opens in file command mode at that folder, highlighting m.getTitle().
	 */
	public static void startForTorrent(final Activity context, TorrentModel m)
	{
		// The extras set below make onCreate enter file command mode, because a non-empty
		// initialPath switches it on.
		File file = new File(m.getSavePath());
		if (!file.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(m.getTitle())
					.setMessage(String.format(context.getString(R.string.select_path_not_found), m.getSavePath()))
					.setPositiveButton(R.string.Yes, new DeleteRecordClickListener(context, m))
					.setNegativeButton(R.string.No, new KeepRecordClickListener())
					.show();
		} else {
			Intent i =  new Intent(context, SelectFileActivity.class);
			i.putExtra("initialPath", m.getSavePath());
			i.putExtra("highlightName", m.getTitle());
			context.startActivityForResult(i, 12);
		}

	}

	public static String getSelectedPath(int requestCode, Intent data)
	{
		// Only the request code and data are checked, not the result code, because a pick is
		// delivered with RESULT_CANCELED. Leaving with no data gives null.
		if (requestCode == 12 && data != null)
			return data.getStringExtra("path");
		else
			return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// use it.
		int theme = SchemeSelectDialog.isDarkScheme(this) ? R.style.AppTheme_DarkActionBar : R.style.AppTheme;
		this.setTheme(theme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_path);
		ActionBar bar = getActionBar();
		if (bar != null) {
			TopBar.applyTheme(this);
			bar.setDisplayHomeAsUpEnabled(true);
		}

		MimeTypeParser mtp = new MimeTypeParser();

		// The MIME table is parsed on every creation. Any parse failure aborts the activity with a
		// RuntimeException.
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mimeTypes = mtp.parse(in);
		} catch (XmlPullParserException e) {
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}

		storageList = StorageInfo.listStorages();

		// The shared layout has a new-folder button that this screen hides, since it only browses.
		findViewById(R.id.ivNewFolder).setVisibility(View.GONE);
		backButton = (ImageView) findViewById(R.id.ivSaveToBtnBack);
		backButton.setOnClickListener(new UpClickListener(this));

		RadioGroup storageGroup = (RadioGroup) findViewById(R.id.srcRadioGroup);
		// Each storage gets a button labelled with its list index, such as "# 0", and tagged with
		// its root folder.
		for (Object entryObject : storageList) {
			StorageInfo entry = (StorageInfo) entryObject;
			RadioButton button = new RadioButton(this);
			button.setTag(new File(entry.path));
			button.setText("# " + storageList.indexOf(entry));
			storageGroup.addView(button);
		}
		storageGroup.setOnCheckedChangeListener(new StorageChangeListener(this));

		fileList = (ListView) findViewById(R.id.listView);
		pathView = (TextView) findViewById(R.id.TextViewPath);

		fileList.setOnItemClickListener(new FileClickListener(this));

		// Precedence for the start folder: a restored state wins, then the intent's initialPath,
		// then the saved torrent path.
		String initialPath = "";
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				initialPath = getIntent().getStringExtra("initialPath");
				highlightName = getIntent().getStringExtra("highlightName");
			}
			if (Utils.isEmpty(initialPath)) {
				initialPath = MediaGetPreferences.getTorrentSavePath(this);
			} else {
				fileCmdMode = true;
			}
		} else {
			initialPath = savedInstanceState.getString("path");
			fileCmdMode = savedInstanceState.getBoolean("mIsFileCmdMode");
			highlightName = savedInstanceState.getString("highlightName");
		}
        setTitle(fileCmdMode ? R.string.select_file_cmd_title : R.string.select_file_title);
		// Collects the app-specific media (API 21+) or files (API 19–20) directory on each mounted
		// volume. On older APIs the list stays empty.
		ArrayList<String> mountedMediaDirsList = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			File[] mountedDirs = getExternalMediaDirs();
			for (File mountedDir : mountedDirs) {
				// A volume that is not mounted has a null entry.
				if (mountedDir != null) {
					mountedMediaDirsList.add(mountedDir.getPath());
				}
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] mountedDirs = getExternalFilesDirs(null);
			for (File mountedDir : mountedDirs) {
				if (mountedDir != null) {
					mountedMediaDirsList.add(mountedDir.getPath());
				}
			}
		}

		// A button whose root appears in initialPath is retagged to initialPath and checked. For
		// example, root /storage/emulated/0 and initialPath /storage/emulated/0/Download retag it
		// to Download. Checking fires StorageChangeListener. Other buttons are retagged to an app
		// directory whose path starts with their root, and the last match wins.
		for (int i = 0; i < storageGroup.getChildCount(); i++) {
			File dir = (File) storageGroup.getChildAt(i).getTag();
			RadioButton childRadio = (RadioButton) storageGroup.getChildAt(i);
			if (initialPath != null && initialPath.contains(dir.getPath())) {
				childRadio.setTag(new File(initialPath));
				childRadio.setChecked(true);
			} else if (!mountedMediaDirsList.isEmpty()){
				for (String mountedDir : mountedMediaDirsList) {
					if (mountedDir.startsWith(dir.getPath())) {
						childRadio.setTag(new File(mountedDir)); // Point the storage button at the app's dir on it
					}
				}
			}
		}

		File savePathDir = new File(initialPath);
		// Lists the start folder. Any listing already started by checking a button is cancelled
		// here.
		setCurrentDir(savePathDir);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are read back in the restored branch of onCreate.
		outState.putString("path", currentDir.getPath());
		outState.putBoolean("mIsFileCmdMode", fileCmdMode);
		if (!Utils.isEmpty(highlightName)) {
			outState.putString("highlightName", highlightName);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem v) {
		boolean rv = true;
		switch (v.getItemId()) {
			// Leaving through the home arrow finishes without setting a result, so getSelectedPath
			// then gets null data.
			case android.R.id.home:
				finish();
				break;
			default:
				rv = false;
				break;
		}
		return rv;
	}

	/**
	 * Lists one folder off the main thread. It holds the activity and writes its canGoUp flag.
	 */
	static class FillCurrentDirTask extends AsyncTask<File, Void, List> {

		private SelectFileActivity activity;

		FillCurrentDirTask(SelectFileActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List doInBackground(File... params) {
			return buildFileList(params);
		}

		@Override
		protected void onPostExecute(List result) {
			if (result != null) {
				FileArrayAdapter fileArrayAdapter = new FileArrayAdapter(
						activity,
						R.layout.list_item_file,
						result,
						activity.highlightName);
				activity.fileList.setAdapter(fileArrayAdapter);
				activity.pathView.setText(activity.currentDir.getPath());
				if (activity.canGoUp) {
					activity.backButton.setEnabled(true);
				} else {
					activity.backButton.setEnabled(false);
				}
			} else {
				// A null result means listFiles failed, so the activity closes.
				activity.finish(); // Current dir could not be listed
			}
		}

		/**
		 * In file command mode, entries that are not readable folders are all listed with the
		 * torrent-file type. Otherwise only names whose mapped MIME type is
		 * application/x-bittorrent are kept. Option's own ordering decides the sort.
		 */
		private List buildFileList(File... params) {
			List dirList;

			File root = params[0];

			File[] dirs = root.listFiles();
			if (dirs == null) return null;

			dirList = new ArrayList<Option>();
			List fileList = new ArrayList<Option>();
			try {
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
			Collections.sort(dirList);
			Collections.sort(fileList);
			dirList.addAll(fileList);
			// A folder that is not a storage root gets a ".." entry at index 0 pointing to its
			// parent, and the back button is enabled.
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

	/**
	 * Answering No only closes the dialog, and the stored record stays.
	 */
	static final class KeepRecordClickListener implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	}

	static final class DeleteRecordClickListener implements DialogInterface.OnClickListener {

		private Activity activity;

		private TorrentModel model;

		DeleteRecordClickListener(Activity activity, TorrentModel model) {
			this.activity = activity;
			this.model = model;
		}

		@Override
		public final void onClick(DialogInterface dialog, int id) {
			// Removes the torrent's stored record whose save folder no longer exists.
			Model.delete(activity, model);
			// Drops the cached list of stored torrents after the delete, before closing the dialog.
			TorrentModel.clearCache();
			dialog.cancel();
		}
	}

	static class UpClickListener implements View.OnClickListener {
		private SelectFileActivity activity;

		UpClickListener(SelectFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The back button is enabled only when the last listing added "..", so it moves up
			// only from below a storage root.
			activity.setCurrentDir(activity.currentDir.getParentFile());
		}
	}

	static class StorageChangeListener implements RadioGroup.OnCheckedChangeListener {

		private SelectFileActivity activity;

		StorageChangeListener(SelectFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The tag is the File that onCreate set on this button: either its root, initialPath
			// or an app directory.
			RadioButton button = (RadioButton) group.findViewById(checkedId);
			activity.setCurrentDir((File) button.getTag());
		}
	}

	static class FileClickListener implements AdapterView.OnItemClickListener {

		private SelectFileActivity activity;

		FileClickListener(SelectFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView parent, View view,
				int position, long id) {
			// The position counts the ".." entry, because it is part of the adapter's list.
			Option fo = (Option) activity.fileList.getAdapter().getItem(position);
			String path = fo.getPath();
			// Every non-folder entry carries the torrent-file type in both modes. Folders and ".."
			// fall through to navigation.
			if (fo.getTypeResId() == R.string.select_path_torrent_file) {
				if (activity.fileCmdMode) {
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The MIME type comes from the file extension through Android's MimeTypeMap.
					// If no app accepts the intent, a toast is shown instead of crashing.
					String mimetype = mime.getMimeTypeFromExtension(Utils.fileExtension(path));
					intent.setDataAndType(Uri.fromFile(new File(path)), mimetype);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						activity.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(activity, R.string.select_file_not_open, Toast.LENGTH_LONG).show();
					}


				} else {
					// Hands the path back under the "path" extra, which getSelectedPath reads for
					// request code 12.
					Intent i = new Intent();
					i.putExtra("path", path);
					activity.setResult(Activity.RESULT_CANCELED, i);
					activity.finish();
				}
			} else {
				activity.setCurrentDir(new File(path));
			}

		}
	}
}
