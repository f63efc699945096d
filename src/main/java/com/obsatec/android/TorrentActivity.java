/*
 * Shows the torrent lists as three MediaGetTorrentsList pages in a ViewPager kept in step with a
 * TabSwitcher, plus a stats bar of free space and session rates. onCreate starts and binds the
 * download service, fills the static torrentLists that both the pager adapter and the service
 * list-change listener read, and wires the views. A self-rescheduling runnable refreshes the stats
 * once a second between onResume and onPause. A torrent file name passed to start, or a file
 * picked from the options menu, is handed on to AddTorrentActivity.
 */
package com.obsatec.android;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obsatec.android.preferences.MediaGetPreferences;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.torrents.MediaGetTorrentsList;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.view.TabSwitcher;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeApplication;

public class TorrentActivity extends CustomTorrentActivity {
    /**
     * Stats views looked up in onCreate and rewritten by statsUpdater on every tick; download and
     * upload are hidden while no container is active.
     */
    TextView freeSpaceText;
    TextView uploadText;
    TextView downloadText;
    /**
     * Created in onCreate on the UI thread, so the posted stats runnable touches views on that
     * thread.
     */
    Handler handler;
    private TorrentsListsAdapter pagerAdapter;
    /**
     * Called by the download service when its torrent list changes, and refreshes every page
     * fragment; registered in onCreate and removed in onDestroy.
     */
    private BrimevoDownloadService.OnListChangeListener listChangeListener = new BrimevoDownloadService.OnListChangeListener() {
        @Override
        public final void onListChanged() {
            for (MediaGetTorrentsList list : (List<MediaGetTorrentsList>) torrentLists)
                list.refresh();
        }
    };
    private Runnable statsUpdater;

    /**
     * Launches this screen only when isX86 is false; on x86 the call does nothing, and the given
     * torrent file is not opened either.
     */
    public static void start(Context context, String torrentFileName) {
        if (!BrimevoDownloadService.isX86()) {
            Intent activityTorrentsIntent = new Intent(context, TorrentActivity.class);
            activityTorrentsIntent.putExtra("torrentFileName", torrentFileName);
            context.startActivity(activityTorrentsIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torrent);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.applyTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        BrimevoDownloadService.addOnListChangeListener(listChangeListener);

        // The constructor starts and binds the service through the application context; the
        // instance itself is not kept here.
        new ServiceHandler(this);

        // A fresh list replaces the static one on every onCreate; indexes 0, 1 and 2 select the
        // three list pages.
        torrentLists = new ArrayList<MediaGetTorrentsList>();
        torrentLists.add(MediaGetTorrentsList.newInstance(0));
        torrentLists.add(MediaGetTorrentsList.newInstance(1));
        torrentLists.add(MediaGetTorrentsList.newInstance(2));

        // The adapter keeps this same list, so the listener and the pager see the same fragments.
        pagerAdapter = new TorrentsListsAdapter(this, getSupportFragmentManager(), torrentLists);

        freeSpaceText = (TextView) findViewById(R.id.tvStatFreeSpace);
        downloadText = (TextView) findViewById(R.id.tvStatDownload);
        uploadText = (TextView) findViewById(R.id.tvStatUpload);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With a count of 3 the limit is 2, so every page stays created and can be refreshed even
        // when off screen.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        pager.setAdapter(pagerAdapter);
        TabSwitcher tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        final TabSwitcher switcher = tabSwitcher;

        tabSwitcher.setTitleIds(R.string.torrent_list_page1, R.string.torrent_list_page2, R.string.torrent_list_page3);
        tabSwitcher.setOnChangeListener(new TabSwitcher.OnChangeListener() {
            @Override
            public final void onTabSelected(int position) {
                pager.setCurrentItem(position);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int tabPosition;
                // The tab follows the page that covers more than half the view: scrolling from
                // page 0 at offset 0.6 selects tab 1, while at 0.4 it keeps tab 0.
                if (positionOffset > 0.5)
                    tabPosition = position + 1;
                else
                    tabPosition = position;
                switcher.selectTab(tabPosition, true);
            }
        });

        handler = new Handler();
        statsUpdater = new Runnable() {
            private boolean isDownloadingNow;

            @Override
            public void run() {
                Context context = getApplicationContext();
                freeSpaceText.setText(TorrentUtils.getFormattedAvailableSpace(context, MediaGetPreferences.getTorrentSavePath(context)));
                downloadText.setText(TorrentUtils.formatSpeed(context, BrimevoDownloadService.torrentEngine.GetSessionDownloadRate()));
                uploadText.setText(TorrentUtils.formatSpeed(context, BrimevoDownloadService.torrentEngine.GetSessionUploadRate()));
                // Reset on each run, then set if any container matches state 3 or 5; the loop
                // stops at the first match.
                isDownloadingNow = false;
                for (MediaGetTorrentContainer container : BrimevoDownloadService.getTorrents()) {
                    if (container.matchesState(3) || container.matchesState(5)) {
                        isDownloadingNow = true;
                        break;
                    }
                }
                onTorrentListStarted(isDownloadingNow);
                // Reschedules itself every 1000 ms; the loop ends only when onPause removes the
                // callback.
                handler.postDelayed(this, 1000L);
            }

            private void onTorrentListStarted(boolean downloadNow) {
                if (downloadNow) {
                    downloadText.setVisibility(View.VISIBLE);
                    uploadText.setVisibility(View.VISIBLE);
                } else {
                    downloadText.setVisibility(View.GONE);
                    uploadText.setVisibility(View.GONE);
                }
            }

        };

        // Runs only on a fresh start, so recreating the activity, for example after rotation, does
        // not open the add screen again.
        if (savedInstanceState == null && getIntent() != null) {
            String torrentFileName = getIntent().getStringExtra("torrentFileName");
            if (!Utils.isEmpty(torrentFileName))
                AddTorrentActivity.launch(this, torrentFileName, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_URL_OUT);
        }
    }

    static List torrentLists;

    @Override
    protected void onDestroy() {
        BrimevoDownloadService.removeOnListChangeListener(listChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.torrent_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, the add item opens the file picker, and any other item is left
        // unhandled by returning false.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                if (item.getItemId() == R.id.add_torrent_item) {
                    SelectFileActivity.start(this);
                    return true;
                }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the one handled as the file picker result; the analytics event is
        // logged only when a path came back.
        if (requestCode == 12) {
            String path = SelectFileActivity.getSelectedPath(requestCode, data);
            if (path != null) {
                AddTorrentActivity.launch(this, path, AddTorrentActivity.AddType.TORRENT_ADD_TYPE_FILE_IN);
                ChromeApplication.analyticsUserEvent("torrent_added", "user");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the stats loop while the screen is hidden; onResume restarts it with an immediate
        // post.
        handler.removeCallbacks(statsUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(statsUpdater);
    }

    /**
     * Serves the shared fragments by position; getCount is fixed at 3, matching the three lists
     * and the three tab titles set in onCreate.
     */
    static class TorrentsListsAdapter extends FragmentPagerAdapter {
        private List lists;

        public TorrentsListsAdapter(TorrentActivity torrentActivity, FragmentManager supportFragmentManager, List torrentLists) {
            super(supportFragmentManager);
            lists = torrentLists;
        }

        @Override
        public final Fragment getItem(int position) {
            return (Fragment) lists.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
