/*
 * Base list adapter that pairs each row view with one holder object. getView asks createData and
 * createView for a new row and records the holder under the view's hashCode. On a recycled
 * convertView it fetches that holder again before bindView fills it for the position.
 */
package com.calvotor.common_lib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class HolderAdapter extends BaseAdapter {
	private HashMap holders = new HashMap();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Object holder = null;
		if (convertView == null) {
			holder = createData();
			convertView = createView(holder, parent, type);
			holders.put(convertView.hashCode(), holder);
		} else {
			holder = holders.get(convertView.hashCode());
		}

		bindView(holder, type, position);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract Object createData();

	protected abstract View createView(Object holder, ViewGroup parent, int type);

	protected abstract void bindView(Object holder, int type, int position);
}
