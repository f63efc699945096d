/*
 * Lists the history entries whose title or string id contains a search text, ignoring case, for
 * the tablo editor's search. filterItems builds the filtered list that getCount and bindView read;
 * until it runs with a non-null list, the adapter shows nothing. The HolderAdapter base pairs
 * createData, which makes a fresh ViewHolder, with createView, which inflates a row and caches its
 * child views, and bindView, which fills them for a position. Row clicks pass through a debounced
 * listener that reads the HistoryModel from the row's tag and forwards its string id and title to
 * the registered listener.
 */
package com.brimevo.browser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.view.SymbolIconView;
import com.calvotor.common_lib.adapter.HolderAdapter;
import com.calvotor.common_lib.click.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.chromium.chrome.R;

public class TabloEditorSearchAdapter extends HolderAdapter {

    /**
     * Read by ItemClickListener at click time, so it can be set before or after rows exist; while
     * it is null, clicks do nothing.
     */
    TabloEditorActivity.OnItemClickListener itemClickListener;

    /**
     * Null until the first filterItems call with a non-null list; getCount treats null as empty.
     */
    private ArrayList filteredItems;

    @Override
    protected final View createView(Object obj, ViewGroup parent, int i) {
        ViewHolder holder = (ViewHolder) obj;
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_tablo_item2, parent, false);
        holder.itemView = item;
        holder.symbolIconView = (SymbolIconView) item.findViewById(R.id.left_image);
        // The symbol's text size is set once when the row is created, since bindView only changes
        // the symbol.
        holder.symbolIconView.setTextSize(26.0f);
        holder.titleView = (TextView) item.findViewById(R.id.text_view);
        holder.subtitleView = (TextView) item.findViewById(R.id.text_view2);
        // Each row gets its own listener at creation, and the item it acts on is read from the
        // view tag at click time, so recycled rows stay correct.
        holder.itemView.setOnClickListener(new ItemClickListener(this));
        return item;
    }

    @Override
    protected final Object createData() {
        return new ViewHolder(this);
    }

    @Override
    protected final void bindView(Object obj, int i, int position) {
        ViewHolder holder = (ViewHolder) obj;
        HistoryModel historyModel = (HistoryModel) filteredItems.get(position);
        // The tag lets the click listener find the model behind this row.
        holder.itemView.setTag(historyModel);
        holder.symbolIconView.setSymbol(historyModel.getTitle());
        // The string id is the main line and the title is the second; the symbol is drawn from the
        // title.
        holder.titleView.setText(historyModel.getStringId());
        holder.subtitleView.setText(historyModel.getTitle());
    }

    public final void setOnItemClickListener(TabloEditorActivity.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * A null items list keeps the previous results and skips the notify, and a null text empties
     * the results. Example: text "News" matches a title "Daily news".
     */
    public final void filterItems(ArrayList items, String text) {
        if (items != null) {
            filteredItems = new ArrayList();
            Iterator it = items.iterator();
            while (it.hasNext()) {
                boolean add;
                HistoryModel historyModel = (HistoryModel) it.next();
                if (text != null) {
                    String title = historyModel.getTitle();
                    String url = historyModel.getStringId();
                    // Lowercasing the text again on each pass changes nothing after the first, so
                    // every entry is compared against the same lowercase query.
                    text = text.toLowerCase();
                    // A null title or id becomes empty so that contains still works; an empty
                    // query matches every entry, because any string contains "".
                    if (title == null) {
                        title = "";
                    } else {
                        title = title.toLowerCase();
                    }
                    if (url == null) {
                        url = "";
                    } else {
                        url = url.toLowerCase();
                    }
                    add = (title.contains(text) || url.contains(text)) ? true : false;
                } else {
                    add = false;
                }
                if (add) {
                    filteredItems.add(historyModel);
                }
            }
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        View itemView;

        SymbolIconView symbolIconView;

        TextView titleView;

        TextView subtitleView;

        public ViewHolder(TabloEditorSearchAdapter adapter) {}
    }

    static class ItemClickListener extends DebouncedClickListener {
        private TabloEditorSearchAdapter adapter;

        ItemClickListener(TabloEditorSearchAdapter tabloSearchAdapter) {
            adapter = tabloSearchAdapter;
        }

        /**
         * Relies on bindView having set the tag to a HistoryModel; the third argument is always
         * null here.
         */
        @Override
        public final void onDebouncedClick(View view) {
            if (adapter.itemClickListener != null) {
                HistoryModel historyModel = (HistoryModel) view.getTag();
                adapter.itemClickListener.onItemClick(historyModel.getStringId(), historyModel.getTitle(), null);
            }
        }
    }
}
