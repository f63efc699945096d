/*
 * Keeps the grid's items in a list, with ids registered alongside them, plus a column count, and
 * notifies observers after each change. moveItem reorders the list, so items keep their ids at new
 * positions.
 */
package com.brimevo.browser.view.dynamic_grid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends AbstractDynamicGridAdapter {

    private ArrayList items = new ArrayList();
    private int numColumns;

    public BaseDynamicGridAdapter(Context context, List items, int columnCount) {
        this.numColumns = columnCount;
        appendItems(items);
    }

    private void appendItems(List newItems) {
        if (newItems != null) {
            // Ids are registered before items are added, so they follow list order: three new
            // items after a clear get 0, 1 and 2.
            registerItems(newItems);
            items.addAll(newItems);
        }
    }

    public final void replaceItems(List newItems) {
        // Clearing first resets the id counter, so the replacement items are numbered from 0
        // again.
        clearItems();
        appendItems(newItems);
        notifyDataSetChanged();
    }

    public final void clearItems() {
        clearIds();
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getNumColumns() {
        return numColumns;
    }

    public final void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        notifyDataSetChanged();
    }

    @Override
    public final void moveItem(int oldPosition, int newPosition) {
        // Only the target index is checked. A target at or past the count leaves the list
        // unchanged.
        if(newPosition < getCount()) {
            DynamicGridUtils.moveElement(items, oldPosition, newPosition);
            notifyDataSetChanged();
        }
    }

    public final List getItems() {
        return items;
    }
}
