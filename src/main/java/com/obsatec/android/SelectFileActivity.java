package com.obsatec.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsatec.android.file.MimeTypeParser;
import com.obsatec.android.file.MimeTypes;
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
import java.util.List;

import org.chromium.chrome.R;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lets the user browse storages and pick a torrent file. In file command mode it lists every file
 * and opens the tapped one instead of returning it.
 */
public class SelectFileActivity extends AppActivity {

	File currentDir;
	ImageView backButton;
	ListView fileList;
	TextView pathView;
	List storageList;

	/**
	 * Set by the fill task's background build and read in its onPostExecute to enable or disable
	 * the back button.
	 */
	boolean canGoUp = false;
	boolean fileCmdMode = false;

	private SelectFileActivity$FillCurrentDirTask fillTask;

	MimeTypes mimeTypes;

	String highlightName;

	/**
	 * Cancels any listing still running. A cancelled AsyncTask never reaches onPostExecute, so an
	 * older, slower listing cannot replace the newer one's adapter.
	 */
	void setCurrentDir(File dir)
	{
		currentDir = dir;
		if (fillTask != null) {
			fillTask.cancel(true);
		}
		fillTask =  new SelectFileActivity$FillCurrentDirTask(this);
		fillTask.execute(dir);
	}

	/**
	 * Request code 12 is the one getSelectedPath accepts. SelectPathActivity uses 11.
	 */
	public static void start(Activity context)
	{
		Intent i =  new Intent(context, SelectFileActivity.class);
		context.startActivityForResult(i, 12);
	}

	/**
	 * If the torrent's folder (m.getSavePath()) is gone, this offers to delete the record instead of
	 * browsing. Otherwise it opens in file command mode at that folder, highlighting m.getTitle().
	 */
	public static void startForTorrent(final Activity context, TorrentModel m)
	{
		File file = new File(m.getSavePath());
		if (!file.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(m.getTitle())
					.setMessage(String.format(context.getString(R.string.select_path_not_found), m.getSavePath()))
					.setPositiveButton(R.string.Yes, new SelectFileActivity$2(context, m))
					.setNegativeButton(R.string.No, new SelectFileActivity$1())
					.show();
		} else {
			Intent i =  new Intent(context, SelectFileActivity.class);
			// A non-empty initialPath is what switches onCreate into file command mode.
			i.putExtra("initialPath", m.getSavePath());
			i.putExtra("highlightName", m.getTitle());
			context.startActivityForResult(i, 12);
		}

	}

	/**
	 * The result code is not checked. The pickers return the path under RESULT_CANCELED. Any other
	 * request code, or no data, gives null.
	 */
	public static String getSelectedPath(int requestCode, Intent data)
	{
		if (requestCode == 12 && data != null)
			return data.getStringExtra("path");
		else
			return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the views inflate with
		// it.
		int theme = SchemeSelectDialog.isDarkScheme((Context) this) ? R.style.AppTheme_DarkActionBar : R.style.AppTheme;
		this.setTheme(theme);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_path);
		ActionBar bar = getActionBar();
		if (bar != null) {
			TopBar.applyTheme(this);
			bar.setDisplayHomeAsUpEnabled(true);
		}

		MimeTypeParser mtp = new MimeTypeParser();

		// A parse failure is fatal, because pick mode filters entries by these MIME types.
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mimeTypes = mtp.parse(in);
		} catch (XmlPullParserException e) {
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}

		storageList = StorageInfo.listStorages();

		findViewById(R.id.ivNewFolder).setVisibility(View.GONE);
		backButton = (ImageView) findViewById(R.id.ivSaveToBtnBack);
		backButton.setOnClickListener(new SelectFileActivity$3(this));

		RadioGroup storageGroup = (RadioGroup) findViewById(R.id.srcRadioGroup);
		// One radio button per storage, labelled by index ("# 0", "# 1"). Its tag holds the folder
		// it opens.
		for (Object entryObject : storageList) {
			StorageInfo entry = (StorageInfo) entryObject;
			RadioButton button = new RadioButton(this);
			button.setTag(new File(entry.path));
			button.setText("# " + storageList.indexOf(entry));
			storageGroup.addView(button);
		}
		storageGroup.setOnCheckedChangeListener(new SelectFileActivity$4(this));

		fileList = (ListView) findViewById(R.id.listView);
		pathView = (TextView) findViewById(R.id.TextViewPath);

		fileList.setOnItemClickListener(new SelectFileActivity$5(this));

		// On a fresh start the path and highlight come from the intent. An empty path falls back
		// to the torrent save path and stays in pick mode. On restore, all three come from the
		// saved state.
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
		ArrayList<String> mountedMediaDirsList = new ArrayList<>();
		// Collects the app's own directory on each external volume: media dirs from API 21, files
		// dirs from API 19. Older releases leave the list empty.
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

		// contains() matches substrings, so "/storage/emulated/0/Download" selects
		// "/storage/emulated/0". Checking fires the change listener, which starts a listing. The
		// setCurrentDir below then cancels it and lists the same path again.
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
		setCurrentDir(savePathDir);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones onCreate reads on restore.
		outState.putString("path", currentDir.getPath());
		outState.putBoolean("mIsFileCmdMode", fileCmdMode);
		// The highlight is saved only when non-empty, so a restore otherwise reads null.
		if (!Utils.isEmpty(highlightName)) {
			outState.putString("highlightName", highlightName);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem v) {
		boolean rv = true;
		switch (v.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				rv = false;
				break;
		}
		return rv;
	}
}
