/*
 * Binds a list of Option entries to rows of a layout chosen by the caller, showing each entry's
 * name and icon. Rows whose name starts with a filter prefix are highlighted. items holds the same
 * list that is given to ArrayAdapter, and getItem reads from that list.
 */
package com.obsatec.android.file;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotor.common_lib.util.Utils;

import java.util.List;

import org.chromium.chrome.R;

public class FileArrayAdapter extends ArrayAdapter {

    private List items;
    private int layoutResource;
    private Context context;
    private String filterPrefix;

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public FileArrayAdapter(Context context, int layoutResourceId,  List objects, String filterPrefix) {
        super(context, layoutResourceId, objects);

        this.context = context;
        layoutResource = layoutResourceId;
        // объекты для привязки
        items = objects;
        this.filterPrefix = filterPrefix;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The caller's layout is inflated only when there is no row to recycle.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResource, null);
        }

        // Each element is cast to Option. A null element leaves the row exactly as it was inflated
        // or last used.
        Option o = (Option) items.get(position);
        if (o != null) {
            TextView fileNameView = (TextView)convertView.findViewById(R.id.TextViewFileNameInList);
            ImageView iconView = (ImageView)convertView.findViewById(R.id.ivFileTypeIco);

            // Both views are null-checked because the layout comes from the caller and may lack
            // either id.
            if (fileNameView != null) {
                fileNameView.setText(o.getName());
            }

            if (iconView != null) {
                iconView.setImageResource(o.getIconResId());
            }

            // For example, prefix "Mus" highlights "Music" but not "music", since startsWith is
            // case-sensitive. The transparent branch resets recycled rows that were highlighted
            // earlier.
            if (!Utils.isEmpty(filterPrefix) && o.getName().startsWith(filterPrefix))
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.color_highlighted_item));
            else
                convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }
}
