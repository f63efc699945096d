/*
 * AsyncTask that downloads the image at url with a GET request on a background thread and sets it
 * as the system wallpaper. Any exception, such as a network error or a refused permission, goes to
 * Utils.onError.
 */
package com.calvotor.common_lib.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.z;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class WallpaperTask extends AsyncTask {

	private Context context;
	private String url;
	private z callback;

	private boolean success = false;

	WallpaperTask(Context c, String u, z cb) {
		context = c;
		url = u;
		callback = cb;
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		return downloadWallpaper();
	}

	@Override
	protected final void onPostExecute(Object result) {
	}

	private Void downloadWallpaper() {
		try {
			WallpaperManager wpm = WallpaperManager.getInstance(context);
			HttpURLConnection ucon = (HttpURLConnection)new URL(url).openConnection();
			ucon.setRequestMethod("GET");
			DataInputStream dis = new DataInputStream(ucon.getInputStream());
			try {
				// setStream reads the whole download on this thread, and the finally block closes
				// the stream and connection even if it throws.
				wpm.setStream(dis);
			} finally {
				dis.close();
				ucon.disconnect();
			}

			success = true;
		} catch (Exception ex) {
			Utils.onError();
		}

		return null;
	}

}
