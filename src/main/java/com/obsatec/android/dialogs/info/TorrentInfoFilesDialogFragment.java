/*
 * Lists the files of one torrent with a checkbox each, showing per-file progress and size and
 * letting the user switch files on or off. onViewCreated finds the container by the name in the
 * arguments and, when it exists, attaches a FilesListAdapter that reads the container's parallel
 * per-file arrays. While the fragment is resumed, a handler runnable calls notifyDataSetChanged
 * once a second, so the rows are redrawn from the container's current values. Tapping a checkbox
 * flips that file's priority in the shared array and sends the whole array to the torrent engine.
 */
package com.obsatec.android.dialogs.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.utils.TorrentUtils;

import org.chromium.chrome.R;

public class TorrentInfoFilesDialogFragment extends Fragment {

    public static Fragment newInstance(String torrentContainerName) {
        TorrentInfoFilesDialogFragment fragment = new TorrentInfoFilesDialogFragment();
        Bundle args = new Bundle();

        // This key must match the one onViewCreated reads back.
        args.putString("torrent_content_name_key", torrentContainerName);
        fragment.setArguments(args);
        return fragment;
    }

    private ListView listView;

    FilesListAdapter adapter;
    Handler handler;
    private Runnable refreshRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_torrent_info_files, container, false);
        listView = (ListView) rootView.findViewById(R.id.listViewSearchResults);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String containerName = getArguments().getString("torrent_content_name_key");
        MediaGetTorrentContainer container = BrimevoDownloadService.findContainerByName(containerName);
        // If no container matches the name, no adapter is set and the list stays empty.
        if (container != null) {
            adapter = new FilesListAdapter(this, container);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh loop while the fragment is paused. onResume builds a new handler and
        // runnable.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new handler and runnable are made on each resume, so they pair with the removal in the
        // following onPause.
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // no adapter when the torrent container was not found
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                handler.postDelayed(this, 1000);
            }
        };
        // post is used rather than postDelayed, so the first refresh runs at once and later ones
        // run every second.
        handler.post(refreshRunnable);
    }

    /**
     * Each row maps to one index of the container's arrays, and that position serves as both the
     * item and its id.
     */
    class FilesListAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView sizeText;
            CheckBox checkBox;
        }

        private TorrentInfoFilesDialogFragment fragment;
        MediaGetTorrentContainer container;

        public FilesListAdapter(TorrentInfoFilesDialogFragment fragment, MediaGetTorrentContainer container) {
            this.fragment = fragment;
            this.container = container;
        }

        @Override
        public int getCount() {
            // The row count follows filesPriorities. getView also indexes fileDone, fileSizes and
            // fileNames with the same position, so those arrays must be at least as long.
            return (container == null || container.filesPriorities == null ? 0 : container.filesPriorities.length);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a newly inflated row gets a holder and a click listener. Recycled rows reuse
            // both through the view tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.dialog_add_torrent_next_files_list_item, null);
                holder = new ViewHolder();
                holder.sizeText = (TextView)convertView.findViewById(R.id.tvFileSize);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.chbFileName);

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the checkbox tag, which getView resets on every
                        // bind. A recycled row therefore toggles the file it currently shows, not
                        // the one it was first built for.
                        int position = ((int) v.getTag());
                        // Any nonzero priority becomes 0 and 0 becomes 1. For example, a priority
                        // of 2 is turned off, and turning it back on sets 1.
                        byte priority = (byte) (container.filesPriorities[position] == 0 ? 1 : 0);
                        container.filesPriorities[position] = priority;
                        // The array is changed in place and passed whole, together with the
                        // torrent's contentName. The next refresh redraws the row from the updated
                        // value.
                        BrimevoDownloadService.torrentEngine.SetTorrentFilesPriority(container.filesPriorities, container.contentName);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Example: fileDone 50 of fileSizes 200 gives 0.25 × 100 = 25, shown as "25%".
            String percentage = ((int) ((float) container.fileDone[position] / container.fileSizes[position] * 100.0)) + "%";
            String size = TorrentUtils.formatSize(fragment.getActivity().getApplicationContext(), container.fileSizes[position]);
            // The string resource holds "|1" and "|2" markers, which are replaced with the
            // percentage and the formatted size.
            holder.sizeText.setText(fragment.getString(R.string.torrent_dialog_of).replace("|1", percentage).replace("|2", size));

            final String name = container.fileNames[position];
            holder.checkBox.setText(name);
            holder.checkBox.setTag(position);

            // Check state and colours are set in both branches because a recycled row may still
            // show the other state.
            if (container.filesPriorities[position] > 0) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(true);
                holder.sizeText.setEnabled(true);
                holder.checkBox.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
                holder.sizeText.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_idle));
            } else {
                holder.checkBox.setChecked(false);
                holder.sizeText.setEnabled(false);
                holder.checkBox.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
                holder.sizeText.setTextColor(fragment.getResources().getColor(R.color.bottom_bar_text_color_disabled));
            }

            return convertView;
        }
    }
}
