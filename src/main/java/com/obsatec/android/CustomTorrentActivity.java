/*
 * Base activity for the torrent screens. It picks the dark or light theme before the superclass
 * onCreate and calls AppActivity.markBackground and markForeground on pause and resume.
 */
package com.obsatec.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;

import org.chromium.chrome.R;

public class CustomTorrentActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // setTheme has to run before super.onCreate so the chosen theme applies to the window and
    // views created afterwards.
    setTheme(SchemeSelectDialog.isDarkScheme(this) ? R.style.AppTheme_DarkActionBar : R.style.AppTheme);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause() {
    AppActivity.markBackground();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppActivity.markForeground();
  }
}
