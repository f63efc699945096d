/*
 * Lets the user browse storage folders and choose a writable one, returning its path to a caller
 * that started it with request code 11. setCurrentDir first probes write access by creating and
 * deleting a test subfolder, which shows or hides the can't-save label and enables the new-folder
 * button. It then cancels any running FillCurrentDirTask and starts a new one on the thread pool.
 * That task lists the readable subfolders, sorted, behind a ".." entry unless the folder is a
 * storage root. Storage buttons, folder clicks, the back button and folder creation all go through
 * setCurrentDir, and the save menu item repeats the write probe before returning.
 */
package com.obsatec.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatec.android.file.FileArrayAdapter;
import com.obsatec.android.file.Option;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.utils.StorageInfo;
import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.chromium.chrome.R;

public class SelectPathActivity extends AppActivity {

	/**
	 * Folder being shown. It is assigned before the listing task starts, so onPostExecute, saving
	 * and the save menu read the folder that was requested.
	 */
	File currentDir;
	private ImageView newFolderButton;
	ImageView backButton;
	ListView fileList;
	TextView pathView;
	List storageList;

	/**
	 * Written by buildFileList on the worker thread and read in onPostExecute to enable or disable
	 * the back button.
	 */
	boolean canGoUp = false;
	private RadioGroup storageGroup;
	private TextView cantSaveLabel;

	private FillCurrentDirTask fillTask;

	void setCurrentDir(File dir)
	{
		// The write probe below runs on the main thread, before the listing is started.
		currentDir = dir;

		// Attempting to create folder here:
		if (!canWriteTo(SelectPathActivity.this, dir.getPath())) {
			cantSaveLabel.setVisibility(View.VISIBLE);
			newFolderButton.setEnabled(false);
		} else {
			cantSaveLabel.setVisibility(View.GONE);
			newFolderButton.setEnabled(true);
		}

		if (fillTask != null) {
			// A cancelled AsyncTask does not get onPostExecute. Only the newest listing is shown,
			// even though pool threads may run listings in parallel.
			fillTask.cancel(true);
		}
		fillTask =  new FillCurrentDirTask(this);
		fillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentDir);
	}

	public static void start(Activity context)
	{
		Intent i =  new Intent(context, SelectPathActivity.class);
		// Request code 11 is what getSelectedPath checks for this screen.
		context.startActivityForResult(i, 11);
	}

	public static String getSelectedPath(int requestCode, Intent data)
	{
		// The result code is not checked, because a chosen folder is delivered with
		// RESULT_CANCELED. Leaving with no data gives null.
		if (requestCode == 11 && data != null)
			return data.getStringExtra("path");
		else
			return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views use
		// it.
		int theme = SchemeSelectDialog.isDarkScheme(this) ? R.style.AppTheme_DarkActionBar : R.style.AppTheme;
		this.setTheme(theme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_path);
		ActionBar bar = getActionBar();
		if (bar != null) {
			TopBar.applyTheme(this);
			bar.setDisplayHomeAsUpEnabled(true);
		}

		storageList = StorageInfo.listStorages();

		newFolderButton = (ImageView) findViewById(R.id.ivNewFolder);
		newFolderButton.setOnClickListener(new NewFolderClickListener(this));
		backButton = (ImageView) findViewById(R.id.ivSaveToBtnBack);
		backButton.setOnClickListener(new UpClickListener(this));

		storageGroup = (RadioGroup) findViewById(R.id.srcRadioGroup);
		for (Object entryObject : storageList) {
			StorageInfo entry = (StorageInfo) entryObject;
			RadioButton button = new RadioButton(this);
			Log.d("dbg", "entry.path:" + entry.path);
			button.setTag(new File(entry.path));
			// Buttons are labelled with their list index, such as "# 0", and tagged with the
			// storage root.
			button.setText("# " + storageList.indexOf(entry));
			storageGroup.addView(button);
		}
		storageGroup.setOnCheckedChangeListener(new StorageChangeListener(this));

		fileList = (ListView) findViewById(R.id.listView);
		pathView = (TextView) findViewById(R.id.TextViewPath);

		fileList.setOnItemClickListener(new FolderClickListener(this));


		cantSaveLabel = (TextView) findViewById(R.id.cantSaveLabel);

		String initialPath;
		// Unlike the file picker, no intent extras are read. A fresh start always opens at the
		// saved torrent path.
		if (savedInstanceState == null) {
			initialPath = MediaGetPreferences.getTorrentSavePath(this);
		} else {
			initialPath = savedInstanceState.getString("path");
		}

		// App-specific media (API 21+) or files (API 19–20) directories on the mounted volumes. On
		// older APIs the list stays empty.
		ArrayList<String> mountedMediaDirsList = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			File[] mountedDirs = getExternalMediaDirs();
			for (File mountedDir : mountedDirs) {
				mountedMediaDirsList.add(mountedDir.getPath());
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] mountedDirs = getExternalFilesDirs(null);
			for (File mountedDir : mountedDirs) {
				mountedMediaDirsList.add(mountedDir.getPath());
			}
		}

		// A button whose root appears in initialPath is retagged to initialPath and checked, which
		// fires StorageChangeListener. Other buttons point to an app directory that starts with
		// their root, and the last match wins.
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

		// Lists the start folder. A listing started by checking a button above is cancelled here.
		setCurrentDir(new File(initialPath));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the folder is kept; onCreate reads it back under the same key.
		outState.putString("path", currentDir.getPath());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_path_menu, menu);
		return true;
	}

	/**
	 * Probes by creating "<package>.testfolder" inside the folder and deleting it on success. If a
	 * folder of that name already exists, mkdir returns false, so the folder reports as not
	 * writable.
	 */
	private static boolean canWriteTo(Context context, String filename) {
		final String testDirName = context.getApplicationContext().getPackageName() + ".testfolder";
		File file = new File(filename + "/" + testDirName);
		boolean makeSuccess = file.mkdir();
		if (makeSuccess) {
			file.delete();
		}
		return makeSuccess;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem v)
	{
		boolean rv = true;
		switch (v.getItemId())
		{
			// The home arrow finishes without a result, so getSelectedPath gets null data.
			case android.R.id.home:
			{
				finish();
				break;
			}
			default:
				// The write probe is repeated because access may have changed since the folder was
				// opened. Item ids other than home and save return false.
				if (v.getItemId() == R.id.save_menu_item) {
					if (!canWriteTo(SelectPathActivity.this, currentDir.getPath())) {
						Toast.makeText(SelectPathActivity.this, getResources().getString(R.string.select_path_no_rights), Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent();
						// Hands the chosen folder back under the "path" extra, which
						// getSelectedPath reads.
						i.putExtra("path", currentDir.getPath());
						setResult(RESULT_CANCELED, i);
						finish();
					} } else
					rv = false;
				break;
		}
		return rv;
	}

	static class FillCurrentDirTask extends AsyncTask<File, Void, List> {

		private SelectPathActivity activity;

		FillCurrentDirTask(SelectPathActivity activity) {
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
						"");
				// The adapter gets an empty highlight name on every listing.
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

			File root = params[0];

			File[] dirs = root.listFiles();
			// listFiles returns null for a path that cannot be listed. onPostExecute then closes
			// the activity.
			if (dirs == null) return null;

			dirList = new ArrayList<Option>();
			try {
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
			// At a storage root no ".." entry is added and the back button is disabled.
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
	 * Opens a dialog with a single-line text field for the new folder's name.
	 */
	static class NewFolderClickListener implements View.OnClickListener {
		final SelectPathActivity activity;

		NewFolderClickListener(SelectPathActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			final EditText input = new EditText(activity);
			input.setMaxLines(1);

			new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_create_folder)
					.setMessage(R.string.dialog_message_enter_folder_name)
					.setView(input)
					.setPositiveButton(android.R.string.ok, new CreateClickListener(this, input))
					.setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).show();
		}

		/**
		 * Does nothing on Cancel; the dialog closes on its own.
		 */
		static class CancelClickListener implements DialogInterface.OnClickListener {
			CancelClickListener(NewFolderClickListener owner) {
			}

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}

		static class CreateClickListener implements DialogInterface.OnClickListener {
			private NewFolderClickListener owner;
			private EditText input;

			CreateClickListener(NewFolderClickListener owner, EditText input) {
				this.owner = owner;
				this.input = input;
			}

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				// The mkdir result is not checked. The same folder is then set again, which
				// re-runs the write probe and relists so that a new folder shows up.
				new File(owner.activity.currentDir, value.toString()).mkdir();
				owner.activity.setCurrentDir(owner.activity.currentDir);
			}
		}
	}

	static class UpClickListener implements View.OnClickListener {
		private SelectPathActivity activity;

		UpClickListener(SelectPathActivity activity) {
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

		private SelectPathActivity activity;

		StorageChangeListener(SelectPathActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The tag is the File that onCreate stored on this button.
			RadioButton button = (RadioButton) group.findViewById(checkedId);
			activity.setCurrentDir((File) button.getTag());
		}
	}

	static class FolderClickListener implements AdapterView.OnItemClickListener {

		private SelectPathActivity activity;

		FolderClickListener(SelectPathActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Option fo = (Option) activity.fileList.getAdapter().getItem(position);
			// Every entry is a folder or "..", so any click opens that entry's path as the new
			// current folder.
			activity.setCurrentDir(new File(fo.getPath()));
		}
	}
}
