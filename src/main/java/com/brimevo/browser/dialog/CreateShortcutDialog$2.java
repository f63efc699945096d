package com.brimevo.browser.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvotor.common_lib.util.Utils;

/**
 * Loads the icon and title in doInBackground. onPostExecute then updates the views on the UI
 * thread.
 */
final class CreateShortcutDialog$2 extends AsyncTask<Void, Void, Void> {
	private String customName;
	private Context context;
	private Bitmap icon;
	private String title;
	private ProgressBar progressBar;
	private ImageView imageView;
	private EditText editText;
	private String url;

	CreateShortcutDialog$2(Context context, String url, String customName, ProgressBar progressBar,
			ImageView imageView, EditText editText) {
		this.context = context;
		this.url = url;
		this.customName = customName;
		this.progressBar = progressBar;
		this.imageView = imageView;
		this.editText = editText;
	}

	@Override
    protected final Void doInBackground(final Void... params) {
        this.icon = CreateShortcutDialog.loadIcon(this.context, this.url);
        // An empty name is replaced by the page title, which is "" if the fetch failed.
        if (Utils.isEmpty(this.customName)) {
            this.title = CreateShortcutDialog.fetchPageTitle(this.url);
        } else {
            this.title = this.customName;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
        // When the icon is null, the progress bar stays visible and cachedIcon keeps its earlier
        // value.
        if (this.icon != null) {
            this.progressBar.setVisibility(View.INVISIBLE);
            this.imageView.setImageBitmap(this.icon);
            CreateShortcutDialog.cachedIcon = this.icon;
        }
        this.editText.setText(this.title);
    }


}
