/*
 * Lists torrents from a map as checkboxes, all checked at first, and hands back only the checked
 * ones. The adapter keeps names and checked flags in two lists built in the map's iteration order.
 * Clicks update the flag found by the row's label, and Yes rebuilds a map from the entries whose
 * flag at the same index is true. No and dismissal by back or outside tap both report
 * onRestoreCancelled.
 */
package com.obsatec.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calvotor.common_lib.util.Utils;
import com.obsatec.android.torrents.MediaGetTorrentContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.chromium.chrome.R;

/**
 * Диалоговое окно восстановления торрента, отображает список торрентов,
 * из которых пользователь выбирает те, что нужно восстановить.
 */
public class RestoreTorrentDialog {

    public static void show(Context context, HashMap selectedTorrents,
                            OnRestoreTorrentDialogListener listener) {
        // An empty map shows nothing and calls no listener method.
        if (selectedTorrents.size() == 0) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_restore_torrent, null);
        builder.setView(view);
        builder.setTitle(R.string.torrent_restore_dialog_title);
        final ListView listView = (ListView)view.findViewById(R.id.list_view);
        final FilesListAdapter adapter = new FilesListAdapter(selectedTorrents);
        listView.setAdapter(adapter);
        builder.setPositiveButton(R.string.Yes, new YesClickListener(listener, adapter));
        builder.setNegativeButton(R.string.No, new NoClickListener(listener));
        // Cancelling by back or outside tap reports the same onRestoreCancelled as the No button.
        builder.setOnCancelListener(new CancelListener(listener));
        builder.show();
    }

    public interface OnRestoreTorrentDialogListener
    {

        void onRestore(HashMap hashmap);

        void onRestoreCancelled();
    }

    static class FilesListAdapter extends BaseAdapter
    {
        /**
         * Builds names and checkedStates in parallel, one slot per map entry in entrySet order.
         * The label is the container's contentName, or its hash when that name is empty, and every
         * flag starts true.
         */
        public FilesListAdapter(HashMap selectedTorrents) {
            torrents = selectedTorrents;
            names = new ArrayList<String>(torrents.size());
            checkedStates = new ArrayList<Boolean>(torrents.size());

            for (Map.Entry entry : (Set<Map.Entry>) torrents.entrySet()) {
                String name = ((MediaGetTorrentContainer) entry.getValue()).contentName;
                if (Utils.isEmpty(name)) {
                    name = ((MediaGetTorrentContainer) entry.getValue()).hash;
                }
                names.add(name);
                checkedStates.add(true);
            }
        }

        @Override
        public int getCount() {
            return names == null ? 0 : names.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                final LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.dialog_add_torrent_next_files_list_item, null);
                // The row layout is shared with the file list; its size text is hidden because
                // only names are shown here.
                view.findViewById(R.id.tvFileSize).setVisibility(View.GONE);
                holder = new ViewHolder(this, (byte) 0);
                holder.checkBox = (CheckBox) view.findViewById(R.id.chbFileName);
                holder.checkBox.setOnClickListener(new CheckBoxClickListener(this));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Recycled rows are reset from the lists at position i, so the checked state survives
            // scrolling once the click listener has stored it.
            holder.checkBox.setText((CharSequence) names.get(i));
            holder.checkBox.setChecked((Boolean) checkedStates.get(i));

            return view;
        }

        /**
         * Walks entrySet again and pairs the i-th entry with the i-th flag, which matches the
         * constructor's order only while the map is left unchanged. With flags true, false, true
         * over three entries, the result holds the first and third; with all unchecked it is an
         * empty map.
         */
        public final HashMap getCheckedTorrents() {
            HashMap checkedTorrents = new HashMap();

            int i = 0;
            for (Map.Entry entry : (Set<Map.Entry>) torrents.entrySet()) {
                // The bounds check skips entries beyond the flag list if the map grew after
                // construction.
                if (i < checkedStates.size() && (Boolean) checkedStates.get(i)) {
                    checkedTorrents.put(entry.getKey(), entry.getValue());
                }

                i++;
            }
            return checkedTorrents;
        }

        ArrayList names;
        ArrayList checkedStates;
        private HashMap torrents;

        static class ViewHolder {

            CheckBox checkBox;

            private ViewHolder(FilesListAdapter adapter)
            {
            }

            ViewHolder(FilesListAdapter adapter, byte marker)
            {
                this(adapter);
            }
        }

        static class CheckBoxClickListener
            implements View.OnClickListener
        {

            @Override
            public void onClick(View view)
            {
                CheckBox checkbox = (CheckBox)view;
                // The flag is found by matching the label text to names. indexOf returns the first
                // equal name, and -1 leaves every flag unchanged.
                int i = adapter.names.indexOf(checkbox.getText().toString());
                if (i >= 0 && i < adapter.checkedStates.size())
                    adapter.checkedStates.set(i, checkbox.isChecked());
            }

            private FilesListAdapter adapter;

            CheckBoxClickListener(FilesListAdapter filesListAdapter)
            {
                adapter = filesListAdapter;
            }
        }
    }

    /**
     * Reads the adapter's flags at tap time, so clicks made since the dialog opened are included.
     */
    static final class YesClickListener implements DialogInterface.OnClickListener {
        YesClickListener(OnRestoreTorrentDialogListener listener, FilesListAdapter adapter) {
            this.listener = listener;
            this.adapter = adapter;
        }

        @Override
        public final void onClick(DialogInterface dlg, int id) {
            // The dialog closes before the listener gets the checked subset, and nothing is
            // reported when the listener is null.
            dlg.dismiss();
            if (listener != null) {
                listener.onRestore(adapter.getCheckedTorrents());
            }
        }
        private OnRestoreTorrentDialogListener listener;
        private FilesListAdapter adapter;
    }

    static final class NoClickListener implements DialogInterface.OnClickListener {
        NoClickListener(OnRestoreTorrentDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onClick(DialogInterface dlg, int id) {
            dlg.dismiss();
            if (listener != null) {
                listener.onRestoreCancelled();
            }
        }
        private OnRestoreTorrentDialogListener listener;
    }

    static final class CancelListener implements DialogInterface.OnCancelListener {
        CancelListener(OnRestoreTorrentDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onCancel(DialogInterface dlg) {
            if (listener != null) {
                listener.onRestoreCancelled();
            }
        }
        private OnRestoreTorrentDialogListener listener;
    }
}
