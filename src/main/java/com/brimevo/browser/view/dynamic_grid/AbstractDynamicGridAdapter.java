/*
 * Gives adapter items stable ids by numbering each registered item and looking up the id of the
 * item at a position; subclasses register items and reset the numbering.
 */
package com.brimevo.browser.view.dynamic_grid;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractDynamicGridAdapter extends BaseAdapter implements
        DynamicGridAdapterInterface {

    private int nextId = 0;
    private HashMap itemIds = new HashMap();

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    protected final void registerItems(List items) {

        if (items == null)
            return;

        for (Object item : items) {
            // Ids keep counting across calls until clearIds, and an item equal to one already
            // registered takes the newer id.
            itemIds.put(item, nextId++);
        }
    }

    @Override
    public final long getItemId(int position) {
        if (position < 0 || position >= itemIds.size())
            return -1;
        Object item = getItem(position);
        return (Integer) itemIds.get(item);
    }

    protected final void clearIds() {
        nextId = 0;
        itemIds.clear();
    }

}
