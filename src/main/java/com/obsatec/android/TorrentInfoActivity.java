/*
 * Shows one torrent, looked up by name from the download service, with start and stop controls, a
 * delete button and two pages (details and files) in a ViewPager kept in step with a TabSwitcher.
 * The name comes from the start intent on first creation and from saved state afterwards, and is
 * saved again in onSaveInstanceState. If no container matches the name, the activity finishes
 * before any layout is set. The button handlers act on the shared container and switch which
 * control is visible.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obsatec.android.dialogs.RemoveTorrentDialog;
import com.obsatec.android.dialogs.info.TorrentInfoDetailsDialogFragment;
import com.obsatec.android.dialogs.info.TorrentInfoFilesDialogFragment;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.view.TabSwitcher;

import org.chromium.chrome.R;

public class TorrentInfoActivity extends CustomTorrentActivity {

    /**
     * Key for both the intent extra and the saved state; the value stored under it is the name
     * given to start.
     */
    private static final String TORRENT_HASH_KEY = "torrent_content_name_key";

    private String torrentName;
    MediaGetTorrentContainer container;

    public static void start(Activity activity, String name) {
        Intent intent = new Intent(activity, TorrentInfoActivity.class);
        intent.putExtra(TORRENT_HASH_KEY, name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty when saved state lacks the key; once saved state exists, the intent extra is
        // not read again.
        torrentName = "";
        if (savedInstanceState == null) {
            torrentName = getIntent().getStringExtra(TORRENT_HASH_KEY);
        } else if (savedInstanceState.containsKey(TORRENT_HASH_KEY))
            torrentName = savedInstanceState.getString(TORRENT_HASH_KEY);
        // A null result finishes the activity and returns early, so none of the view setup below
        // runs.
        container = BrimevoDownloadService.findContainerByName(torrentName);

        if (container == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_torrent_info);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            TopBar.applyTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title uses the container's content name, which the lookup name need not equal.
            actionBar.setTitle(container.contentName);
        }

        TextView deleteTorrentButton = (TextView) findViewById(R.id.tvDELETE);
        deleteTorrentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal goes by the .torrent file, while this screen found the container by
                // name. The activity closes only when OK is pressed.
                RemoveTorrentDialog.show(TorrentInfoActivity.this, container.file, container.contentName, new RemoveTorrentDialog.OnOkClickListener() {
                    @Override
                    public void onOk() {
                        TorrentInfoActivity.this.finish();
                    }
                });
            }
        });

        final TextView startButton = (TextView) findViewById(R.id.tvSTART);
        final TextView stopButton = (TextView) findViewById(R.id.tvSTOP);

        // State 8 shows only the start button; any other state shows only stop.
        if (container.stateCode == 8) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is flipped right after the call without reading the state back, so
                // the buttons reflect the last tap rather than the container's state.
                container.resume();

                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.pause(false);

                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });

        // Both pages receive the container's content name, not the name the screen was started
        // with.
        final TorrentsDetailsAdapter pagerAdapter = new TorrentsDetailsAdapter(this, getSupportFragmentManager(), container.contentName);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        final TabSwitcher tabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        final TabSwitcher switcher = tabSwitcher;
        tabSwitcher.setTitleIds(R.string.torrent_add_page1, R.string.torrent_add_page2);
        tabSwitcher.setOnChangeListener(new TabSwitcher.OnChangeListener() {
            @Override
            public final void onTabSelected(int position) {
                pager.setCurrentItem(position);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Selects the tab for the page covering more than half the view: from page 0,
                // offset 0.7 selects tab 1 and offset 0.3 keeps tab 0.
                int tabPosition;
                if (positionOffset > 0.5)
                    tabPosition = position + 1;
                else
                    tabPosition = position;
                switcher.selectTab(tabPosition, true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the lookup name so a recreated activity finds the same container.
        outState.putString(TORRENT_HASH_KEY, torrentName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen; other items return false.
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds page 0 as the details fragment and page 1 as the files fragment; any other position
     * yields null, and a getCount of 2 keeps the pager from asking for one.
     */
    static class TorrentsDetailsAdapter extends FragmentPagerAdapter {

        private String torrentName;

        public TorrentsDetailsAdapter(TorrentInfoActivity activity, FragmentManager fragmentManager, String name) {
            super(fragmentManager);
            torrentName = name;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = TorrentInfoDetailsDialogFragment.newInstance(torrentName);
                    break;
                case 1:
                    fragment = TorrentInfoFilesDialogFragment.newInstance(torrentName);
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two tab titles set in onCreate.
            return 2;
        }
    }
}
