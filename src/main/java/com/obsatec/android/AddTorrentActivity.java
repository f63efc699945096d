/*
 * Screen for confirming a torrent before it is added. On first creation it reads the input path
 * from the intent and asks the download service for the name, size and file list. It parses that
 * list into TorrentFile entries, all selected. After recreation it restores the parcelled
 * TorrentInfo instead. A two-page ViewPager with details and file-selection fragments is kept in
 * step with a TabSwitcher. The add menu item checks for duplicates and free space, builds per-file
 * flags, hands everything to the download service and finishes.
 */
package com.obsatec.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.obsatec.android.dialogs.AddTorrentDetailsFragment;
import com.obsatec.android.dialogs.AddTorrentFilesFragment;
import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.model.TorrentModel;
import com.brimevo.browser.view.TabSwitcher;
import com.calvotor.common_lib.util.Utils;

import java.util.List;

import org.chromium.chrome.R;

public class AddTorrentActivity extends CustomTorrentActivity {
  /**
   * Null when the service returned no file list for the input; this is the object saved and
   * restored across recreation.
   */
  TorrentInfo torrentInfo;
  /**
   * Given to the files fragment so that each selection change refreshes the details fragments
   * through refreshDetails.
   */
  AddTorrentFilesFragment.OnChangeSelectedListener selectionListener
      = new AddTorrentFilesFragment.OnChangeSelectedListener() {
    public void onSelectionChanged() {
        AddTorrentActivity.this.refreshDetails();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_torrent);

    final ActionBar actionBar = getActionBar();

    if (actionBar != null) {
      TopBar.applyTheme(this);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Only a fresh start queries the service and parses; after recreation the saved copy is
    // reused.
    if (savedInstanceState == null) {
      String input = getIntent().getStringExtra("torrent_file_path_key");
      torrentInfo = new TorrentInfo();
      torrentInfo.file = input;
      torrentInfo.path = MediaGetPreferences.getTorrentSavePath(this);
      torrentInfo.contentName = BrimevoDownloadService.getTorrentName(this, input);
      torrentInfo.totalSize = BrimevoDownloadService.getTorrentSize(this, input);
      String infoList = BrimevoDownloadService.getTorrentFiles(this, input);

      if (infoList != null) {
        // Each entry is "<path>||<size>\n".
        while(true) {
          // For "a.mkv||100\nb.txt||5\n", "||" is found at 5, giving path "a.mkv" and size text
          // "100", and leaving "b.txt||5\n". The loop stops when no "||" remains (-1) or it sits
          // at index 0, so an entry with an empty path ends parsing.
          int delimiter = infoList.indexOf("||");

          if (delimiter <= 0) {
            break;
          }

          TorrentFile file = new TorrentFile();
          file.path = infoList.substring(0, delimiter);
          String rest = infoList.substring(delimiter + 2);
          // Every entry, the last one included, needs a trailing '\n'; without it lineEnd is -1
          // and substring throws StringIndexOutOfBoundsException.
          int lineEnd = rest.indexOf('\n');
          String sizeText = rest.substring(0, lineEnd);
          // Long.decode also accepts a sign and hex such as 0x10, and reads a leading 0 as octal,
          // so "010" gives 8; non-numeric text throws NumberFormatException.
          file.size = Long.decode(sizeText);
          infoList = rest.substring(lineEnd + 1);
          // Every file starts selected, so until the user changes the selection each resume flag
          // built on add will be 1.
          file.selected = true;
          torrentInfo.files.add(file);
        }

        torrentInfo.fileCount = torrentInfo.files.size();
        torrentInfo.updateSelection();
      } else {
        // With no file list the whole TorrentInfo is dropped, even though name and size were
        // already fetched.
        torrentInfo = null;
      }
    } else {
      // The key is missing when torrentInfo was null at save time, and then the field stays null.
      if (savedInstanceState.containsKey("torrentInfo")) {
        torrentInfo = savedInstanceState.getParcelable("torrentInfo");
      }
    }

    final ViewPager pager = (ViewPager) findViewById(R.id.pager);
    // The adapter reads activity.torrentInfo only when it creates a page fragment, so it sees the
    // value set above.
    pager.setAdapter(new TorrentsDetailsAdapter(this, getSupportFragmentManager()));
    final TabSwitcher switcher = (TabSwitcher) findViewById(R.id.tab_switcher);
    switcher.setTitleIds(R.string.torrent_add_page1, R.string.torrent_add_page2);
    // Tab taps move the pager, and the page listener below moves the tab back, keeping both in
    // step.
    switcher.setOnChangeListener(new TabSwitcher.OnChangeListener() {
      public void onTabSelected(int position) {
        pager.setCurrentItem(position);
      }
    });
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int positionOffsetPixels) {
        // Rounds to the nearer page: with i = 0 and offset 0.7 tab 1 is selected, while an offset
        // of 0.5 or less keeps tab 0.
        int item = i;
        if (v > 0.5)
          item++;
        switcher.selectTab(item, true);
      }
    });
    // After recreation the FragmentManager restores the old page fragments without calling
    // getItem, so they must be given the restored data and listener here.
    if (savedInstanceState != null && torrentInfo != null) {
      final List<Fragment> frags = (List<Fragment>) getSupportFragmentManager().getFragments();
      for (Fragment fragment : frags) {
        if (fragment instanceof AddTorrentDetailsFragment) {
          ((AddTorrentDetailsFragment)fragment).setTorrent(torrentInfo);
        } else if (fragment instanceof AddTorrentFilesFragment) {
          ((AddTorrentFilesFragment)fragment).setTorrent(torrentInfo, selectionListener);
        }
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Nothing is written when torrentInfo is null, which is why onCreate checks containsKey before
    // reading.
    if (torrentInfo != null) {
      outState.putParcelable("torrentInfo", torrentInfo);
    }
    super.onSaveInstanceState(outState);
  }

  public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.torrent_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				// Only the add item is handled here; other ids return false so the superclass can
				// still process them.
				if (item.getItemId() == R.id.add_torrent_item) {
          // The duplicate check is skipped when the content name is null.
          if (torrentInfo != null && torrentInfo.contentName != null &&
              BrimevoDownloadService.isTorrentInList(this, torrentInfo.contentName)) {
            Toast.makeText(this, R.string.torrent_toast_dublicate, Toast.LENGTH_LONG).show();
          } else {
            // When this returns false the screen stays open and the item still counts as handled.
            if (TorrentUtils.hasEnoughSpace(this, torrentInfo)) {
              if (torrentInfo.selectedCount != 0) {
                // One flag per file in list order: with three files and only the second selected,
                // resumeData is {0, 1, 0}.
                torrentInfo.resumeData = new byte[torrentInfo.files.size()];
                for (int i = 0; i < torrentInfo.files.size(); i++) {
                  torrentInfo.resumeData[i] = (byte) (((TorrentFile) torrentInfo.files.get(i)).selected ? 1 : 0);
                }
                // The name is appended directly to the resource text.
                String barMessage = getResources().getString(R.string.torrent_toast_silent_added) + torrentInfo.contentName;

                // launch() puts the add type in the intent; switching on a null value would throw
                // NullPointerException.
                AddType addType = (AddType) getIntent().getSerializableExtra("dialog_add_type_key");
                String additionalSource = "";
                // Every AddType constant has a case here, so each add path reaches the service
                // with a non-empty source label.
                switch (addType) {
                  case TORRENT_ADD_TYPE_FILE_IN:
                      additionalSource = "InApp_FromLocalStorage";
                      break;
                  case TORRENT_ADD_TYPE_FILE_OUT:
                      additionalSource = "OutsideApp_FromNotification";
                      break;
                  case TORRENT_ADD_TYPE_MAGNET_IN:
                      additionalSource = "InApp_FromMagnet";
                      break;
                  case TORRENT_ADD_TYPE_MAGNET_OUT:
                      additionalSource = "FromBrowser_Magnet";
                      break;
                  case TORRENT_ADD_TYPE_URL_IN:
                      additionalSource = "InApp_FromURL";
                      break;
                  case TORRENT_ADD_TYPE_URL_OUT:
                      additionalSource = "FromBrowser_TorrentLink";
                      break;
                  case TORRENT_ADD_TYPE_URL_OUT_BUBBLESMEDIA:
                      additionalSource = "FromBrowser_Bubblesmedia";
                      break;
                }

                // Passes the torrent file, save path, per-file flags and source label; the
                // remaining numeric arguments are fixed.
                BrimevoDownloadService.addTorrent(this, torrentInfo.file, 0, 0,
                        1, torrentInfo.path, torrentInfo.resumeData, 0,
                        additionalSource);
                Toast.makeText(this, barMessage, Toast.LENGTH_LONG).show();

                // If a container is found under this name, its stored model entry is removed: by
                // the container's hash when it has one, otherwise by title.
                MediaGetTorrentContainer container =
                    BrimevoDownloadService.findContainerByName(torrentInfo.contentName);
                if (container != null) {
                  if (!Utils.isEmpty(container.hash)) {
                    TorrentModel.removeByHash(this, container.hash);
                  } else {
                    TorrentModel.removeByTitle(this, torrentInfo.contentName);
                  }
                }

                // Result code 20 goes back to the caller only when launch was asked for it;
                // otherwise no result is set.
                if (getIntent() != null && getIntent().getBooleanExtra("isOpenTorrentActivityOnSuccess", false))
                    setResult(20);

                finish();
              } else {
                // With a selectedCount of zero nothing is added and the screen stays open.
                Toast.makeText(this, R.string.torrent_toast_no_files, Toast.LENGTH_LONG).show();
              }
            }
          }
					return true;
        }

				return false;
		}
	}

  /**
   * Same as the four-argument launch with the success result not requested.
   */
  public static void launch(Activity activity, String torrentFileOrUrl, AddType addType) {
      launch(activity, torrentFileOrUrl, addType, false);
  }

  public static void launch(Activity activity, String torrentFileOrUrl, AddType addType, boolean isOpenTorrentActivityOnSuccess) {
    Intent intent = new Intent(activity, AddTorrentActivity.class);
    intent.putExtra("torrent_file_path_key", torrentFileOrUrl);
    intent.putExtra("dialog_add_type_key", addType);
    intent.putExtra("isOpenTorrentActivityOnSuccess", isOpenTorrentActivityOnSuccess);
    // Request code 13 identifies this screen's result in the caller's onActivityResult.
    activity.startActivityForResult(intent, 13);
  }

  /**
   * Source of the add request; each constant maps to one label in onOptionsItemSelected.
   */
  public enum AddType {
      TORRENT_ADD_TYPE_FILE_OUT,
      TORRENT_ADD_TYPE_FILE_IN,
      TORRENT_ADD_TYPE_MAGNET_OUT,
      TORRENT_ADD_TYPE_MAGNET_IN,
      TORRENT_ADD_TYPE_URL_OUT,
      TORRENT_ADD_TYPE_URL_OUT_BUBBLESMEDIA,
      TORRENT_ADD_TYPE_URL_IN;
  }

  static class TorrentsDetailsAdapter extends FragmentPagerAdapter {
    private AddTorrentActivity activity;

    public TorrentsDetailsAdapter(AddTorrentActivity activity, FragmentManager fm) {
      super(fm);
      this.activity = activity;
    }

    @Override
    public Fragment getItem(int i) {
      // Page 0 is the details fragment and page 1 the file list; getCount returns 2, so no other
      // index is asked for.
      switch (i) {
        case 0:
          return AddTorrentDetailsFragment.newInstance(this.activity.torrentInfo);
        case 1:
          return AddTorrentFilesFragment.newInstance(activity.torrentInfo,
              activity.selectionListener);
      }
      return null;
    }

    @Override
    public int getCount() {
      return 2;
    }
  }

  /**
   * Refreshes only the AddTorrentDetailsFragment instances the fragment manager currently holds.
   */
  final void refreshDetails() {
    for (Fragment fragment : (List<Fragment>) getSupportFragmentManager().getFragments()) {
      if (fragment instanceof AddTorrentDetailsFragment) {
        ((AddTorrentDetailsFragment)fragment).updateViews();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A null path, or no torrentInfo, leaves the save path as it was.
    String path = SelectPathActivity.getSelectedPath(requestCode, data);
    if (path != null && torrentInfo != null){
      torrentInfo.path = path;
      refreshDetails();
    }
  }
}
