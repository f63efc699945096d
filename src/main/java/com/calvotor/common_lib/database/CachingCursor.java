/*
 * Wraps a query cursor and maps each of its rows into an entity object once, keyed by row
 * position, so the mapping can run on a background thread and callers later read a plain list.
 * EntityCursorLoader calls fillCache right after the query, toList returns the cached objects in
 * row order, and close empties the cache before closing the wrapped cursor. A null wrapped cursor
 * leaves the cache null, which makes the object read as empty and closed.
 */
package com.calvotor.common_lib.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;

public final class CachingCursor extends CursorWrapper {

	/**
	 * Row position to mapped object; null only when no cursor was wrapped.
	 */
	private final SparseArray cache;
	private final CursorMapper mapper;

	public CachingCursor(Cursor wrapped, CursorMapper mapper) {
		super(wrapped);
		if (wrapped != null) {
			cache = new SparseArray<>(wrapped.getCount());
		} else {
			cache = null;
		}
		this.mapper = mapper;
	}

	@Override
	public final Uri getNotificationUri() {
		return null;
	}

	/**
	 * Reads keys 0 to size-1, which match row positions because fillCache fills from the first row
	 * on; three rows give keys 0, 1, 2 and a three-item list. Before fillCache the list is empty.
	 */
	public final ArrayList toList() {
		ArrayList list = new ArrayList();
		if (cache != null && cache.size() != 0) {
			for (int i = 0; i < cache.size(); i++) {
				list.add(cache.get(i));
			}
		}
		return list;
	}
	
	final void fillCache() {
		Cursor wrapped = getWrappedCursor();
		// Leaves the wrapped cursor past its last row; an empty result maps nothing.
		if (wrapped != null && wrapped.moveToFirst()) {
			do {
				Cursor current = getWrappedCursor();
				if (current != null) {
					int position = current.getPosition();
					Object object = cache.get(position);
					// Rows already cached are not mapped again, so a repeat call only maps missing
					// positions.
					if (object == null) {
						object = mapper.mapRow(current,	mapper.getEntityClass());
						cache.put(position, object);
					}
				}
			} while (wrapped.moveToNext());
		}
	}

	// Without a cursor there is nothing to close, so it counts as closed.
	@Override
	public final boolean isClosed() {
		return cache == null || super.isClosed();
	}

	@Override
	public final void close() {
		// With no wrapped cursor there is nothing to clear or close.
		if (cache != null) {
			cache.clear();
			super.close();
		}
	}
}
