/*
 * Lays a flat list of history entries out as grid rows: bindItems supplies the entries, getCount
 * and getView split them into rows of `columns` equal-width cells, and bindCell fills each cell.
 * Each row is a LinearLayout that is reused when it has the right number of cells, and rebuilt
 * otherwise. setColumns and bindItems both call notifyDataSetChanged, so the list redraws with the
 * new shape or data.
 */
package com.brimevo.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.view.SymbolIconView;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;

import org.chromium.chrome.R;

/**
 * Shows history entries in rows of a set number of cells. A cell has the page icon, or a letter
 * tile when there is none, above the title; a tap hands the entry's URL, title and icon to the
 * listener.
 */
public class TabloEditorAdapter extends BaseAdapter {
    private int columns = 4;
    private ArrayList items = new ArrayList();
    private TabloEditorActivity.OnItemClickListener itemClickListener;

    public final void setColumns(int columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    public final void setOnItemClickListener(TabloEditorActivity.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public final void bindItems(Context context, ArrayList historyItems) {
        items = historyItems == null ? new ArrayList() : historyItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division gives the number of rows: 9 entries in 4 columns give (9 + 3) / 4 = 3
        // rows, and 0 entries give 0 rows.
        return (items.size() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int row) {
        return null;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        // A recycled row whose cell count differs from columns, such as a 4-cell row after
        // setColumns(3), is dropped and rebuilt.
        if (rowView == null || rowView.getChildCount() != columns) {
            rowView = new LinearLayout(parent.getContext());
            for (int i = 0; i < columns; i++) {
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_tablo_item, rowView, false);
                // Width 0 with weight 1 splits the row equally among the cells.
                rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < columns; i++) {
            // Row 2, cell 1 with 4 columns is entry 9; past the end of the list the cell gets
            // null.
            int index = row * columns + i;
            bindCell(rowView.getChildAt(i), index < items.size() ? (HistoryModel) items.get(index) : null);
        }
        return rowView;
    }

    private void bindCell(View cell, final HistoryModel model) {
        if (model == null) {
            // INVISIBLE keeps the empty cell's space, so a short last row keeps cells of the same
            // width; clearing the click listener stops a recycled cell from opening its old entry.
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        final String title = Utils.isEmpty(model.getTitle()) ? model.getStringId() : model.getTitle();
        final Bitmap icon = model.getIcon();
        ImageView imageView = (ImageView) cell.findViewById(R.id.image);
        SymbolIconView symbolView = (SymbolIconView) cell.findViewById(R.id.symbolic_icon_view);
        imageView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        symbolView.setVisibility(icon == null ? View.VISIBLE : View.GONE);
        if (icon == null) symbolView.setSymbol(title);
        else imageView.setImageBitmap(icon);
        ((TextView) cell.findViewById(R.id.text_view)).setText(title);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still applies; with
                // none set, taps do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(model.getStringId(), model.getTitle(), icon);
                }
            }
        });
    }
}
