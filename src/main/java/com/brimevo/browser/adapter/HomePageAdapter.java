/*
 * Backs a grid of home page tiles, each showing a bitmap icon or, when it has none, a symbol taken
 * from its title or URL, with the title as its label. While showAddTile is false, one extra slot
 * past the stored items is drawn as a new-tab tile. getCount and getItem both account for that
 * slot, so getView tells real models from it by type. refreshItems sorts the incoming list, moves
 * each tile whose rotator period has elapsed to its next frame and saves it, then swaps in the
 * list and notifies the grid.
 */
package com.brimevo.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.model.RotatorModel;
import com.brimevo.browser.view.SymbolIconView;
import com.brimevo.browser.view.dynamic_grid.BaseDynamicGridAdapter;
import com.calvotor.common_lib.util.Utils;
import com.calvotor.common_lib.database.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.chromium.chrome.R;

public class HomePageAdapter extends BaseDynamicGridAdapter {

    /**
     * When false, getCount reports one slot more than the stored items, and that last position
     * yields a placeholder rather than a HomePageModel; it starts false.
     */
    private boolean showAddTile;

    /**
     * The grid starts empty, and items arrive through refreshItems.
     */
    public HomePageAdapter(Context context, int i) {
        super(context, new ArrayList<>(), i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ViewHolder viewHolder;
        // A fresh view is inflated and its child lookups are cached once in a ViewHolder tag; a
        // recycled view takes its holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder(this);
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_page, parent, false);
            viewHolder.imageView = ((ImageView) convertView.findViewById(R.id.image));
            viewHolder.symbolIconView = (SymbolIconView) convertView.findViewById(R.id.symbolic_icon_view);
            viewHolder.textView = ((TextView) convertView.findViewById(R.id.text_view));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object item = getItem(position);
        // Anything but a HomePageModel is the extra slot from getItem, and it is drawn as the
        // new-tab tile with a blank label.
        if (item instanceof HomePageModel) {
            HomePageModel homePageModel = (HomePageModel) item;
            // Each branch sets the visibility of both views, because a recycled view may still
            // carry the other tile kind's state.
            if (homePageModel.getIcon() == null) {
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.symbolIconView.setVisibility(View.VISIBLE);
                String title = homePageModel.getTitle();
                // A tile with an empty title takes its symbol from its URL instead.
                String symbol = Utils.isEmpty(title) ? homePageModel.getUrl() : title;
                viewHolder.symbolIconView.setSymbol(symbol);
            } else {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.symbolIconView.setVisibility(View.GONE);
                viewHolder.imageView.setImageBitmap(homePageModel.getIcon());
            }
            viewHolder.textView.setText(homePageModel.getTitle());
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.symbolIconView.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.home_page_newtab);
            viewHolder.textView.setText(" ");
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Example: 5 stored items give a count of 6 when showAddTile is false and 5 when it is
        // true.
        int count = super.getCount();
        return !showAddTile ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        // With showAddTile false and 5 items, position 5 returns the boxed 0 placeholder, and
        // every other position comes from the base list.
        return !showAddTile && position == super.getCount() ? 0 : super.getItem(position);
    }

    /**
     * items must hold only HomePageModel entries and is sorted in place, so the caller's list is
     * reordered too; a null list skips the rotation pass, but the clear and replace still run.
     */
    public final void refreshItems(Context context, ArrayList items) {
        if (items != null) {
            Collections.sort(items, HomePageModel.getOrderComparator());
            Iterator it = items.iterator();
            while (it.hasNext()) {
                ArrayList frames;
                HomePageModel homePageModel = (HomePageModel) it.next();
                // A tile rotates only if it has a rotator id, a positive period in days and a last
                // switch older than that period; e.g. a frequency of 2 needs 2*86,400,000 =
                // 172,800,000 ms to have passed. The rotator timestamp is expected to be non-null
                // here.
                if (!Utils.isEmpty(homePageModel.getRotatorId()) && homePageModel.getRotatorFreq() > 0 && System.currentTimeMillis() - homePageModel.getRotatorTs().getTime() > homePageModel.getRotatorFreq() * 1000L * 60 * 60 * 24) {
                    frames = Model.queryWhere(context, RotatorModel.class, "parent_id=?", new String[]{homePageModel.getRotatorId()});
                    // Frames are matched by their frame number, not by list position: after frame
                    // 2 it looks for frame 3, and if none exists it wraps to frame 0.
                    int rotatorLastFrame = homePageModel.getRotatorLastFrame() + 1;
                    RotatorModel frame = findRotatorByIndex(frames, rotatorLastFrame);
                    if (frame == null) {
                        frame = findRotatorByIndex(frames, 0);
                        rotatorLastFrame = 0;
                    }
                    // If there is no frame 0 either, the tile keeps its content, but its counter
                    // resets to 0 and its timestamp moves forward, so the next attempt waits
                    // another full period.
                    if (frame != null) {
                        homePageModel.setUrl(frame.getUrl());
                        homePageModel.setType(frame.getType());
                        homePageModel.setIcon(frame.getThumbnail());
                        homePageModel.setExtra(frame.isExtra());
                    }
                    homePageModel.setRotatorLastFrame(rotatorLastFrame);
                    homePageModel.setRotatorTs(new Date(System.currentTimeMillis()));
                    // Saved so the new frame and timestamp persist across later refreshes.
                    Model.save(homePageModel, context);
                }
            }
        }
        // Clearing then replacing swaps out the whole list, and the notify makes the grid redraw.
        super.clearItems();
        super.replaceItems(items);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first frame with the given number, or null when none matches.
     */
    private static RotatorModel findRotatorByIndex(ArrayList frames, int index) {
        Iterator it = frames.iterator();
        while (it.hasNext()) {
            RotatorModel rotatorModel = (RotatorModel) it.next();
            if (rotatorModel.getFrameNumber() == index) {
                return rotatorModel;
            }
        }
        return null;
    }

    /**
     * Notifies only on a real change, so repeated calls with the same value don't redraw.
     */
    public final void setShowAddTile(boolean show) {
        if (showAddTile != show) {
            showAddTile = show;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one tile's child views so that recycled views skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;

        SymbolIconView symbolIconView;

        TextView textView;

        ViewHolder(HomePageAdapter adapter) {}
    }
}
