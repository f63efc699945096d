package com.obsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obsatec.android.file.Option;
import com.calvotor.common_lib.util.Utils;

import java.io.File;

import org.chromium.chrome.R;

/**
 * Folder and ".." rows navigate. File rows are either opened in another app (command mode) or
 * returned to the caller.
 */
class SelectFileActivity$5 implements AdapterView.OnItemClickListener {

	private SelectFileActivity activity;

	SelectFileActivity$5(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		Option fo = (Option) activity.fileList.getAdapter().getItem(position);
		String path = fo.getPath();
		// In command mode every file row carries this type id, whatever its extension, so all
		// files land here.
		if (fo.getTypeResId() == R.string.select_path_torrent_file) {
			if (activity.fileCmdMode) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The MIME type is guessed from the extension. An unknown extension gives a null
				// type, leaving only the Uri.
				String mimetype = mime.getMimeTypeFromExtension(Utils.fileExtension(path));
				intent.setDataAndType(Uri.fromFile(new File(path)), mimetype);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, R.string.select_file_not_open, Toast.LENGTH_LONG).show();
				}


			} else {
				Intent i = new Intent();
				i.putExtra("path", path);
				// getSelectedPath ignores the result code, so the path is read even under
				// RESULT_CANCELED.
				activity.setResult(Activity.RESULT_CANCELED, i);
				activity.finish();
			}
		} else {
			activity.setCurrentDir(new File(path));
		}

	}
}
