/*
 * Shows the torrents of one category chosen by the "list_type_key" argument: 0 for all, 1 for
 * partly downloaded or active, 2 for finished. The adapter rebuilds its item list from the
 * download service and the stored TorrentModel records on every getCount call. So any
 * notifyDataSetChanged re-queries everything, whether it comes from the one-second RefreshTimer
 * (running between onResume and onPause) or from a toggle click. Live containers get progress,
 * speed and a start/pause toggle. Stored models appear as complete rows and open a popup that
 * selects files or deletes the record.
 */
package com.obsatec.android.torrents;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsatec.android.SelectFileActivity;
import com.obsatec.android.TorrentInfoActivity;
import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.utils.TorrentUtils;
import com.brimevo.browser.model.TorrentModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.timer.RepeatingTimer;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.chromium.chrome.R;

public class MediaGetTorrentsList extends ListFragment {
    TorrentAdapter adapter;
    View emptyView;
    private RepeatingTimer refreshTimer;

    /**
     * loadItems reads this argument back on every load, so a fragment created without these
     * arguments would fail there.
     */
    public static MediaGetTorrentsList newInstance(int type) {
        MediaGetTorrentsList f = new MediaGetTorrentsList();
        Bundle args = new Bundle();
        args.putInt("list_type_key", type);
        f.setArguments(args);
        return f;
    }

    /**
     * Triggers getCount, which reloads the items from their sources.
     */
    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is created in onViewCreated, which runs before onResume, so it exists here.
        refreshTimer.start();
    }

    @Override
    public void onPause() {
        // Stops the reloads while the fragment is not visible.
        refreshTimer.stop();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain R.id.custom_empty, which getCount shows or hides.
        return inflater.inflate(R.layout.downloads_listview_finished_empty, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.custom_empty);
        adapter = new TorrentAdapter(this);
        setListAdapter(adapter);
        // Ticks every 1000 ms while the fragment is resumed.
        refreshTimer = new RefreshTimer(this, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A row is either a live engine container or a stored TorrentModel. Containers open
        // details by content name. Models get a popup whose item ids are their indexes in
        // torrent_open_menu, and TorrentMenuListener switches on those ids.
        Object item = getListAdapter().getItem(position);
        if (item instanceof MediaGetTorrentContainer) {
            MediaGetTorrentContainer container = (MediaGetTorrentContainer) item;
            TorrentInfoActivity.start(getActivity(), container.contentName);
        } else if (item instanceof TorrentModel) {
            TorrentModel torrentModel = (TorrentModel) item;
            int arrayRes = R.array.torrent_open_menu;
            TorrentMenuListener listener = new TorrentMenuListener(this, torrentModel);
            Context context = v.getContext();
            String[] items = context.getResources().getStringArray(arrayRes);
            PopupMenu menu = new PopupMenu(context, v);
            for (int i = 0; i < items.length; i++) {
                // Group 0, with the item id and order both set to the array index.
                menu.getMenu().add(0, i, i, items[i]).setOnMenuItemClickListener(listener);
            }
            menu.show();
        }
    }

    static class TorrentAdapter extends BaseAdapter {
        /**
         * A snapshot mixing containers and TorrentModels. getCount replaces it, and getItem and
         * getView index into the latest one.
         */
        private ArrayList items;
        final MediaGetTorrentsList list;

        TorrentAdapter(MediaGetTorrentsList list) {
            this.list = list;
        }

        private static String formatSize(Context context, long size) {
            return Utils.formatSize(size, context.getResources().getStringArray(R.array.bytes_names));
        }

        /**
         * Builds a new list on every call instead of changing the old one. The filter decides
         * which containers enter, then stored models may be put in front.
         */
        private synchronized ArrayList loadItems() {
            ArrayList torrents = BrimevoDownloadService.getTorrents();
            ArrayList array = new ArrayList();
            int filter = list.getArguments().getInt("list_type_key");
            switch (filter) {
                case 0:
                    // List 0 takes every container unfiltered.
                    array.addAll(torrents);
                    break;

                case 1:
                    for (Iterator iterator = torrents.iterator(); iterator.hasNext(); ) {
                        MediaGetTorrentContainer container = (MediaGetTorrentContainer) iterator.next();
                        // Codes 3 and 2 always enter. Codes 4 and 5 fall through to the byte check
                        // with every other code.
                        switch (container.stateCode) {
                            case 3:
                            case 2:
                                array.add(container);
                                break;

                            case 5:
                            case 4:
                            // fall through

                            default:
                                // Partly downloaded only: for a total of 1000, 500 enters but 0 or
                                // 1000 does not.
                                if (container.downloaded > 0L && container.downloaded < container.totalSize) {
                                    array.add(container);
                                }
                                break;
                        }
                    }

                    break;

                case 2:
                    Iterator iterator = torrents.iterator();
                    // Walks the iterator like a while loop, breaking when it is exhausted.
                    do {
                        if (!iterator.hasNext())
                            break;
                        MediaGetTorrentContainer container = (MediaGetTorrentContainer) iterator.next();
                        switch (container.stateCode) {
                            // Codes 5 and 4 always count as finished. Other codes count only when
                            // downloaded > 0 and downloaded ≥ totalSize, for example 1000 of 1000.
                            case 5:
                            case 4:
                                array.add(container);
                                break;

                            default:
                                if (container.downloaded > 0L && container.downloaded >= container.totalSize) {
                                    array.add(container);
                                }
                                break;
                        }
                    } while (true);
                    break;

                default:
                    break;
            }
            // Stored models are inserted at index 0, so in lists 0 and 2 they sit above all live
            // containers. List 1 never shows them.
            switch (filter) {
                case 0:
                case 2:
                    ArrayList torrentModels = TorrentModel.getTorrents(list.getContext());
                    if (torrentModels != null && torrentModels.size() > 0) {
                        array.addAll(0, torrentModels);
                    }
                    break;
                case 1:
                default:
                    break;
            }
            return array;
        }

        @Override
        public synchronized int getCount() {
            // Reloading here keeps the items the same as the count just returned to the ListView,
            // which calls getCount when the data changes. An empty result shows the empty view.
            items = loadItems();
            list.emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            return items.size();
        }

        @Override
        public synchronized Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not follow an item across reloads.
            return position;
        }

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ViewHolder holder;
            // Holder pattern: views are looked up once per inflated row. The toggle listener is
            // attached once as well and reads the row's tag at click time, so recycled rows act on
            // their current item.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_downloads, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ivFileIco);
                holder.startPauseButton = (ImageView) convertView.findViewById(R.id.ivStartPauseButton);
                holder.startStopLayout = (LinearLayout) convertView.findViewById(R.id.ivStartStopLL);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                holder.name = (TextView) convertView.findViewById(R.id.tvItemTorrentContentName);
                holder.percent = (TextView) convertView.findViewById(R.id.tvItemDownloadedProcent);
                holder.timeRemaining = (TextView) convertView.findViewById(R.id.tvItemTimeRemaining);
                holder.statusText = (TextView) convertView.findViewById(R.id.tvItemTorrentStatusText);
                holder.speed = (TextView) convertView.findViewById(R.id.tvItemDownloadSpeed);
                holder.startStopLayout.setOnClickListener(new ToggleClickListener(this));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object item = items.get(position);
            if (item instanceof MediaGetTorrentContainer) {
                MediaGetTorrentContainer container = (MediaGetTorrentContainer) item;
                if (container.isMagnet) {
                    holder.name.setText(container.title);
                } else {
                    holder.name.setText(container.contentName);
                }
                // Float division, for example 250 of 1000 gives 25. With totalSize 0, 0/0 is NaN
                // and casts to 0, while a positive amount over 0 gives Infinity, which casts to
                // Integer.MAX_VALUE.
                int percent = (int) (((float) container.downloaded / (float) container.totalSize) * 100.0);
                holder.percent.setText(String.format(context.getString(R.string.torrent_progress), percent, formatSize(context, container.totalSize)));
                // The code must be a valid index into torrent_state_names; negative codes leave
                // the status text as it was.
                if (container.stateCode >= 0) {
                    String states[] = list.getResources().getStringArray(R.array.torrent_state_names);
                    holder.statusText.setText(states[container.stateCode]);
                }
                // Only code 8 shows the play icon; every other code shows pause.
                if (container.stateCode != 8) {
                    holder.startPauseButton.setImageResource(R.drawable.btn_pause);
                } else {
                    holder.startPauseButton.setImageResource(R.drawable.btn_play);
                }
                int progress = (int) (((float) container.downloaded / (float) container.totalSize) * 100.0);
                // Checked first, so a finished code or a full download shows green even when the
                // code is 8.
                if (container.stateCode == 5 || container.stateCode == 4 || container.downloaded >= container.totalSize) {
                    holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_green));
                } else if (container.stateCode != 8) {
                    holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_blue));
                } else {
                    holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_orange));
                }
                holder.progressBar.setProgress(progress);
                // Remaining bytes and the current download speed go to formatDuration.
                holder.timeRemaining.setText(TorrentUtils.formatDuration(container.totalSize - container.downloaded, container.downloadSpeed) + " " + list.getString(R.string.torrent_list_time_left));
                holder.speed.setText(String.format(context.getString(R.string.torrent_speed), formatSize(context, container.downloadSpeed) + list.getText(R.string.torrent_list_per_second), formatSize(context, container.uploadSpeed) + list.getText(R.string.torrent_list_per_second)));
                holder.startStopLayout.setVisibility(View.VISIBLE);
                // ToggleClickListener reads this tag to find the container for the row.
                holder.startStopLayout.setTag(container);
                holder.icon.setTag(container);
                // The time left is visible only for code 3.
                if (container.stateCode != 3) {
                    holder.timeRemaining.setVisibility(View.GONE);
                } else {
                    holder.timeRemaining.setVisibility(View.VISIBLE);
                }
            } else
            if (item instanceof TorrentModel) {
                TorrentModel model = (TorrentModel) item;
                holder.name.setText(model.getTitle());
                holder.timeRemaining.setText("");
                holder.speed.setText("");
                // Stored models are always drawn as complete: 100 percent, a green bar and the
                // state name at index 4.
                holder.percent.setText(String.format(context.getString(R.string.torrent_progress), 100, formatSize(context, model.getSize())));
                holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_green));
                holder.progressBar.setProgress(100);
                String states[] = list.getResources().getStringArray(R.array.torrent_state_names);
                holder.statusText.setText(states[4]);
                // Stored models have no start/pause toggle.
                holder.startStopLayout.setVisibility(View.GONE);
                holder.startStopLayout.setTag(model);
            }
            return convertView;
        }

        static class ViewHolder {
            ImageView icon;
            TextView name;
            TextView percent;
            ImageView startPauseButton;
            LinearLayout startStopLayout;
            TextView statusText;
            TextView timeRemaining;
            TextView speed;
            ProgressBar progressBar;

            ViewHolder() {
            }
        }

        static class ToggleClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // v is the layout itself, and View.findViewById returns the view itself when the
                // id matches, so this reads the row's own tag.
                Object tag = ((LinearLayout) v.findViewById(R.id.ivStartStopLL)).getTag();
                if (tag instanceof MediaGetTorrentContainer) {
                    MediaGetTorrentContainer torrent = (MediaGetTorrentContainer) tag;
                    // Uses the enum state, not stateCode. Undefined, Stopped and Seeding change
                    // nothing but still redraw.
                    if (torrent.state == MediaGetTorrentContainer.TorrentState.Started) {
                        torrent.pause(false);
                    } else if (torrent.state == MediaGetTorrentContainer.TorrentState.Paused) {
                        torrent.resume();
                    }
                    // Redraws at once instead of waiting for the next timer tick.
                    adapter.list.adapter.notifyDataSetChanged();
                }
            }

            private TorrentAdapter adapter;

            ToggleClickListener(TorrentAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }

    static class RefreshTimer extends RepeatingTimer {
        private MediaGetTorrentsList list;

        @Override
        public final void onTick() {
            // Each tick makes the adapter reload through getCount.
            list.adapter.notifyDataSetChanged();
        }

        RefreshTimer(MediaGetTorrentsList list, int interval) {
            // The base timer always gets 1000 ms, whatever interval is passed in.
            super(1000);
            this.list = list;
        }
    }

    static class TorrentMenuListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Ids are indexes into torrent_open_menu: 0 opens file selection for the model, and 1
            // deletes its record and clears the cache so that the next reload fetches fresh
            // models. Returning true consumes the click.
            switch (item.getItemId()) {
                case 0:
                    SelectFileActivity.startForTorrent(fragment.getActivity(), model);
                    break;

                case 1:
                    Model.delete(fragment.getContext(), model);
                    TorrentModel.clearCache();
                    break;
            }
            return true;
        }

        TorrentMenuListener(MediaGetTorrentsList fragment, TorrentModel model) {
            this.fragment = fragment;
            this.model = model;
        }

        private MediaGetTorrentsList fragment;
        private TorrentModel model;
    }
}
