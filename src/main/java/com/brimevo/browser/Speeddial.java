/*
 * Shows the speed-dial page as a grid of HomePageModel tiles and lets the user open, reorder, edit
 * or delete them by drag. The constructor inflates the layout and fills a HomePageAdapter from a
 * loader that reads rows with is_deleted=0. It then wires the grid listeners, which share three
 * fields. A long press sets selectedModel, clears dragEnabled and, after a 100 ms delay, snapshots
 * the order into pendingOrder. onDragMove highlights the target under the dragged tile, and onDrop
 * runs the first matching action or saves the tile order. onActivityResult adds a tile in the
 * background for request code 7.
 */
package com.brimevo.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevo.browser.activity.EditHomePageActivity;
import com.brimevo.browser.activity.SettingsActivity;
import com.brimevo.browser.activity.TabloEditorActivity;
import com.brimevo.browser.adapter.HomePageAdapter;
import com.brimevo.browser.dialog.CreateShortcutDialog;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.HomePageModel;
import com.brimevo.browser.utils.AppUtils;
import com.brimevo.browser.utils.SpeedDialAnalytics;
import com.brimevo.browser.view.dynamic_grid.DynamicGridView;
import com.calvotor.common_lib.database.ListLoaderCallbacks;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.timer.DelayedRunnable;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ApiCompatibilityUtils;
import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;

/**
 * A native page implementation for Speeddial. This is used for showing the Speeddial to users
 */

public class Speeddial implements NativePage {

    final Activity activity;
    HomePageAdapter adapter;
    DynamicGridView gridView;
    private View buttonsLayout;
    TextView editButton, deleteButton, debugDetailsButton, debugRedirectsButton;

    /**
     * Loader whose id is this object's hashCode(); destroy() releases the loader with that same
     * id.
     */
    ListLoaderCallbacks modelLoader;

    /**
     * False from a long press until the first onDragMove in which the tile is over neither the
     * edit zone nor the delete zone. While it is false, those two zones neither highlight nor act
     * on drop, so a tile that starts inside a zone is not dropped there at once. The four
     * text-button targets ignore this flag.
     */
    boolean dragEnabled;

    /**
     * Tile picked by the last long press. It stays null when the pressed item is not a
     * HomePageModel, and onDrop then does nothing and returns its animation rect unchanged.
     */
    HomePageModel selectedModel;
    /**
     * Copy of the adapter list taken 100 ms after a long press, with each item's handle order set
     * to its index then. onDrop saves it after an edit, details, redirects or edit-zone drop and
     * then clears it. A drop on no target sets it to null first, so the adapter's current order is
     * saved instead.
     */
    ArrayList pendingOrder;
    private final int backgroundColor;
    private final int themeColor;

    private View rootView;

    /**
     * Drag targets shown only during edit mode; the selection view is scaled between 0 and 1 to
     * mark the target as hot, and its tag records whether it is expanded.
     */
    View editBlock, editSelection;
    ImageView editIcon;

    View deleteBlock, deleteSelection;
    ImageView deleteIcon;

    /**
     * Create a new Speeddial.
     * @param activity The activity used to create the new {@link View} and other UI.
     */
    public Speeddial(
            final Activity activity, Tab tab, TabModelSelector tabModelSelector) {

        this.activity = activity;
        tab.getProfile();
        activity.getResources().getString(R.string.button_new_tab);

        backgroundColor = ApiCompatibilityUtils.getColor(activity.getResources(), R.color.ntp_bg);
        themeColor = SchemeSelectDialog.getPrimaryColor(activity);

        // Large screens get the tab-style layout; both layouts are expected to hold the ids looked
        // up below, though several lookups are null-checked where used.
        rootView = LayoutInflater.from(activity).inflate(Utils.isLargeScreen(activity) ? R.layout.extra_home_page_tab : R.layout.extra_home_page, null);

        // The column count given here is the same resource integer that updateColumnCount applies
        // again to both the adapter and the grid.
        adapter = new HomePageAdapter(activity, activity.getResources().getInteger(R.integer.home_page_columns));

        buttonsLayout = rootView.findViewById(R.id.buttons_layout);

        editButton = (TextView) rootView.findViewById(R.id.edit_button);
        deleteButton = (TextView) rootView.findViewById(R.id.delete_button);

        debugDetailsButton = (TextView) rootView.findViewById(R.id.debug_details_button);
        debugRedirectsButton = (TextView) rootView.findViewById(R.id.debug_redirects_button);

        editBlock = rootView.findViewById(R.id.edit_block);
        editSelection = rootView.findViewById(R.id.edit_selection);
        editIcon = (ImageView)rootView.findViewById(R.id.edit_icon);

        deleteBlock = rootView.findViewById(R.id.delete_block);
        deleteSelection = rootView.findViewById(R.id.delete_selection);
        deleteIcon = (ImageView)rootView.findViewById(R.id.delete_icon);

        gridView = (DynamicGridView) rootView.findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);

        updateColumnCount();

        // Reads the address-bar setting once here; refresh() must be called to pick up a later
        // change.
        applyToolbarInset(SettingsActivity.isAddressBarAtTop(activity));

        HomePageModel.seedIfEmpty(activity);
        // The selection "is_deleted=?" with the argument "0" keeps tiles marked deleted out of the
        // grid.
        modelLoader = new ListLoaderCallbacks(activity, activity.getLoaderManager(), hashCode(), HomePageModel.class, "is_deleted=?", new String[]{"0"}, null) {
            @Override
            public final void onDataLoaded(ArrayList items) {
                modelLoader.stopLoading();
                adapter.refreshItems(activity, items);
                modelLoader.startLoading();
                updateColumnCount();
            }
        };

        SpeedDialAnalytics.reportAdsShown(activity);

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                List items = adapter.getItems();
                if (position < items.size())
                {
                    // The value read from getVerticalScrollbarPosition is written back after the
                    // add tile is shown, because showing that tile changes the adapter's contents.
                    int scrollPosition = gridView.getVerticalScrollbarPosition();
                    adapter.setShowAddTile(true);
                    gridView.setVerticalScrollbarPosition(scrollPosition);

                    Object obj = items.get(position);
                    selectedModel = obj instanceof HomePageModel ? (HomePageModel) obj : null;
                    if (selectedModel != null)
                    {
                        if (editButton != null) {
                            // Extra tiles cannot be edited, so their edit button and edit target
                            // are hidden; the debug buttons are hidden on every long press.
                            editButton.setVisibility(selectedModel.isExtra() ? View.GONE : View.VISIBLE);
                            if (debugDetailsButton != null)
                                debugDetailsButton.setVisibility(View.GONE);
                            if (debugRedirectsButton != null)
                                debugRedirectsButton.setVisibility(View.GONE);
                        }

                        if (editBlock != null)
                        {
                            editBlock.setVisibility(selectedModel.isExtra() ? View.GONE : View.VISIBLE);
                            editIcon.setVisibility(selectedModel.isExtra() ? View.GONE : View.VISIBLE);
                            // Selections start collapsed and icons start in their normal state, so
                            // onDragMove can expand them by animation when the tile reaches a
                            // zone.
                            editSelection.setScaleX(0f);
                            editSelection.setScaleY(0f);
                            editIcon.setImageResource(R.drawable.home_page_edit);
                        }

                        if (deleteBlock != null)
                        {
                            deleteBlock.setVisibility(View.VISIBLE);
                            deleteSelection.setScaleX(0f);
                            deleteSelection.setScaleY(0f);
                            deleteIcon.setImageResource(R.drawable.home_page_delete);
                        }

                        // Cleared here so that a tile starting under a zone does not trigger that
                        // zone until it has moved clear of both.
                        dragEnabled = false;

                        // Order capture and edit mode start only after the delay passed to
                        // DelayedRunnable, not within the long-press callback.
                        new DelayedRunnable(100) {
                            @Override
                            public void run() {
                                List items = adapter.getItems();
                                // Example: items A, B, C get handle orders 0, 1, 2, and the list
                                // keeps those objects in that order.
                                pendingOrder = new ArrayList(items);
                                for (int i = 0; i < pendingOrder.size(); i++)
                                    ((HomePageModel)pendingOrder.get(i)).setHandleOrder(i);

                                // Only small screens hide the toolbar during edit mode;
                                // onDragEnded shows it again on every screen size.
                                if (!Utils.isLargeScreen(activity))
                                {
                                    if (activity != null && activity instanceof ChromeActivity)
                                        ((ChromeActivity)activity).showToolbar(false);
                                }

                                // The position captured at long-press time is used even though the
                                // adapter may have changed during the delay.
                                gridView.startEditMode(position);
                            }
                        };
                    }
                }
                return true;
            }
        });

        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public final void onDragEnded() {
                gridView.stopEditMode();
                if (activity != null && activity instanceof ChromeActivity)
                    ((ChromeActivity)activity).showToolbar(true);

                if (editBlock != null)
                    editBlock.setVisibility(View.GONE);

                if (deleteBlock != null)
                    deleteBlock.setVisibility(View.GONE);

                int scrollPosition = gridView.getVerticalScrollbarPosition();
                adapter.setShowAddTile(false);
                gridView.setVerticalScrollbarPosition(scrollPosition);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = adapter.getItem(position);
                if (obj instanceof HomePageModel) {

                    HomePageModel model = (HomePageModel)obj;

                    if (model.isExtra()) {
                        AppUtils.launch(activity, model.getUrl(), false);
                    } else {
                        if (activity != null && activity instanceof ChromeActivity)
                            ((ChromeActivity)activity).openUrl(model.getUrl());
                    }

                    SpeedDialAnalytics.reportSpeedDialClick(activity);
                    SpeedDialAnalytics.reportUrlClick(activity, model);
                } else {
                    TabloEditorActivity.start(activity);
                }
            }
        });

        gridView.setOnDragDropAnimationListener(new DynamicGridView.OnDragDropAnimationListener() {

            @Override
            public final int onDragMove(Rect view) {

                int defaultColor = ContextCompat.getColor(activity, R.color.text_secondary);
                int color = 0;

                // The probe point is the tile's horizontal centre, 10 dp inside its edge on the
                // toolbar side. With top=200, bottom=400 and 10 dp = 30 px, y is 230 when the
                // address bar is at the top, or 370 when it is at the bottom.
                int x = view.centerX();
                int y = (SettingsActivity.isAddressBarAtTop(activity)) ? view.top + Utils.dipToPx(activity, 10) : view.bottom - Utils.dipToPx(activity, 10);

                boolean editOver = false;

                View button0 = getButton(0);
                if (button0 != null && button0.getVisibility() == View.VISIBLE)
                {
                    // Both the probe point and the button rect are converted to screen coordinates
                    // so they can be compared directly.
                    Point position = getScreenPoint(gridView, x, y);
                    Rect rect = getScreenRect(button0);
                    // On large screens the button rect is shrunk by 12 dp on every side before an
                    // exact hit test. Example: a button spanning x 100..300 at 24 px per 12 dp
                    // becomes 124..276.
                    if (Utils.isLargeScreen(activity))
                    {
                        int padding = Utils.dipToPx(activity,12);
                        rect.left += padding;
                        rect.top += padding;
                        rect.right -= padding;
                        rect.bottom -= padding;
                        editOver = Utils.isPointInRect(position, rect);
                    }
                    else
                    {
                        // On small screens only the x range and one edge are tested. When the bar
                        // is at the top, any point above the button's bottom counts; otherwise any
                        // point below its top counts. The target area therefore reaches the screen
                        // edge.
                        if (SettingsActivity.isAddressBarAtTop(activity))
                            editOver = position.x >= rect.left && position.x < rect.right && position.y < rect.bottom;
                        else
                            editOver = position.x >= rect.left && position.x < rect.right && position.y > rect.top;
                    }
                }

                boolean deleteOver = false;

                View button1 = getButton(1);
                if (button1 != null && button1.getVisibility() == View.VISIBLE)
                {
                    Point position = getScreenPoint(gridView, x, y);
                    Rect rect = getScreenRect(button1);
                    if (Utils.isLargeScreen(activity))
                    {
                        int padding = Utils.dipToPx(activity,12);
                        rect.left += padding;
                        rect.top += padding;
                        rect.right -= padding;
                        rect.bottom -= padding;
                        deleteOver = Utils.isPointInRect(position, rect);
                    }
                    else
                    {
                        if (SettingsActivity.isAddressBarAtTop(activity))
                            deleteOver = position.x >= rect.left && position.x < rect.right && position.y < rect.bottom;
                        else
                            deleteOver = position.x >= rect.left && position.x < rect.right && position.y > rect.top;
                    }
                }

                // Same hit test as above, repeated for the details button.
                boolean debugDetailsOver = false;

                View button2 = getButton(2);
                if (button2 != null && button2.getVisibility() == View.VISIBLE)
                {
                    Point position = getScreenPoint(gridView, x, y);
                    Rect rect = getScreenRect(button2);
                    if (Utils.isLargeScreen(activity))
                    {
                        int padding = Utils.dipToPx(activity,12);
                        rect.left += padding;
                        rect.top += padding;
                        rect.right -= padding;
                        rect.bottom -= padding;
                        debugDetailsOver = Utils.isPointInRect(position, rect);
                    }
                    else
                    {
                        if (SettingsActivity.isAddressBarAtTop(activity))
                            debugDetailsOver = position.x >= rect.left && position.x < rect.right && position.y < rect.bottom;
                        else
                            debugDetailsOver = position.x >= rect.left && position.x < rect.right && position.y > rect.top;
                    }
                }

                // Same hit test again, for the redirects button.
                boolean debugRedirectsOver = false;

                View button3 = getButton(3);
                if (button3 != null && button3.getVisibility() == View.VISIBLE)
                {
                    Point position = getScreenPoint(gridView, x, y);
                    Rect rect = getScreenRect(button3);
                    if (Utils.isLargeScreen(activity))
                    {
                        int padding = Utils.dipToPx(activity,12);
                        rect.left += padding;
                        rect.top += padding;
                        rect.right -= padding;
                        rect.bottom -= padding;
                        debugRedirectsOver = Utils.isPointInRect(position, rect);
                    }
                    else
                    {
                        if (SettingsActivity.isAddressBarAtTop(activity))
                            debugRedirectsOver = position.x >= rect.left && position.x < rect.right && position.y < rect.bottom;
                        else
                            debugRedirectsOver = position.x >= rect.left && position.x < rect.right && position.y > rect.top;
                    }
                }

                // The zone tests use a box rather than the probe point. The box is 80 dp wide,
                // centred on the tile's top centre, and as tall as the tile, and it must overlap
                // the icon's screen rect. Example: centre x 500 with 80 dp = 160 px gives left 420
                // and right 580.
                boolean editZoneOver = false;
                View editZone = getButton(4);
                if (editZone != null && editZone.getVisibility() == View.VISIBLE)
                {
                    Point editPosition = getScreenPoint(gridView, view.centerX(), view.top);

                    int width = Utils.dipToPx(activity,80);
                    int height = view.height();

                    int left = editPosition.x - width / 2;
                    int right = editPosition.x + width / 2;
                    int top = editPosition.y;
                    int bottom = editPosition.y + height;

                    Rect editRect = getScreenRect(editZone);
                    if (Utils.isLargeScreen(activity))
                    {
                        int padding = Utils.dipToPx(activity,12);
                        editRect.left += padding;
                        editRect.top += padding;
                        editRect.right -= padding;
                        editRect.bottom -= padding;
                    }

                    // Rect.intersect returns whether the two rects overlap, and it also replaces
                    // editRect with the overlap, which nothing reads afterwards.
                    editZoneOver = editRect.intersect(left, top, right, bottom);
                }

                boolean deleteZoneOver = false;
                View deleteZone = getButton(5);
                if (deleteZone != null && deleteZone.getVisibility() == View.VISIBLE)
                {
                    Point deletePosition = getScreenPoint(gridView, view.centerX(), view.top);

                    int width = Utils.dipToPx(activity,80);
                    int height = view.height();

                    int left = deletePosition.x - width / 2;
                    int right = deletePosition.x + width / 2;
                    int top = deletePosition.y;
                    int bottom = deletePosition.y + height;

                    Rect rect = getScreenRect(deleteZone);
                    if (Utils.isLargeScreen(activity))
                    {
                        int padding = Utils.dipToPx(activity,12);
                        rect.left += padding;
                        rect.top += padding;
                        rect.right -= padding;
                        rect.bottom -= padding;
                    }

                    deleteZoneOver = rect.intersect(left, top, right, bottom);
                }

                // A hot text button is recoloured with its highlight text colour, and every other
                // text button goes back to text_secondary on each move event.
                if (editButton != null)
                {
                    if (editOver) {
                        color = ContextCompat.getColor(activity, R.color.home_page_edit);
                        editButton.setTextColor(ContextCompat.getColor(activity, R.color.home_page_edit_text));
                    }
                    else
                        editButton.setTextColor(defaultColor);
                }

                if (deleteButton != null)
                {
                    if (deleteOver) {
                        color = ContextCompat.getColor(activity, R.color.home_page_delete);
                        deleteButton.setTextColor(ContextCompat.getColor(activity, R.color.home_page_delete_text));
                    }
                    else
                        deleteButton.setTextColor(defaultColor);
                }

                if (debugDetailsButton != null)
                {
                    if (debugDetailsOver) {
                        color = ContextCompat.getColor(activity, R.color.home_page_edit);
                        debugDetailsButton.setTextColor(ContextCompat.getColor(activity, R.color.home_page_edit_text));
                    }
                    else
                        debugDetailsButton.setTextColor(defaultColor);
                }

                if (debugRedirectsButton != null)
                {
                    if (debugRedirectsOver) {
                        color = ContextCompat.getColor(activity, R.color.home_page_edit);
                        debugRedirectsButton.setTextColor(ContextCompat.getColor(activity, R.color.home_page_edit_text));
                    }
                    else
                        debugRedirectsButton.setTextColor(defaultColor);
                }

                if (editBlock != null)
                {
                    if (editZoneOver && dragEnabled)
                    {
                        color = ContextCompat.getColor(activity, R.color.home_page_edit);

                        // The tag makes the expand or collapse animation run only when the state
                        // changes, not on every move event. Each animation scales between 0 and 1
                        // over 100 ms.
                        if (editSelection.getTag() == null)
                        {
                            editSelection.setVisibility(View.VISIBLE);
                            editSelection.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                            editSelection.setTag(1);

                            editIcon.setImageResource(R.drawable.home_page_edit_hot);
                        }
                    }
                    else
                    {
                        if (editSelection.getTag() != null)
                        {
                            editSelection.setVisibility(View.VISIBLE);
                            editSelection.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
                            editSelection.setTag(null);
                            editIcon.setImageResource(R.drawable.home_page_edit);
                        }
                    }
                }

                if (deleteBlock != null)
                {
                    if (deleteZoneOver && dragEnabled)
                    {
                        color = ContextCompat.getColor(activity, R.color.home_page_delete);

                        if (deleteSelection.getTag() == null)
                        {
                            deleteSelection.setVisibility(View.VISIBLE);
                            deleteSelection.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                            deleteSelection.setTag(1);

                            deleteIcon.setImageResource(R.drawable.home_page_delete_hot);
                        }
                    }
                    else
                    {
                        if (deleteSelection.getTag() != null)
                        {
                            deleteSelection.setVisibility(View.VISIBLE);
                            deleteSelection.animate().scaleX(0f).scaleY(0f).setDuration(100).start();
                            deleteSelection.setTag(null);
                            deleteIcon.setImageResource(R.drawable.home_page_delete);
                        }
                    }
                }

                // Turns on once the tile has left both zones. From then on, entering a zone
                // highlights it and a drop there acts.
                if (!dragEnabled && !editZoneOver && !deleteZoneOver)
                    dragEnabled = true;

                return color;
            }

            @Override
            public final Rect onDrop(Rect rect, Rect dropAnimation) {

                if (selectedModel != null) {
                    int x = rect.centerX();
                    // Uses the same probe point as onDragMove, so a drop acts on the target that
                    // was highlighted.
                    int y = (SettingsActivity.isAddressBarAtTop(activity)) ? rect.top + Utils.dipToPx(activity, 10) : rect.bottom - Utils.dipToPx(activity, 10);

                    boolean editOver = false;
                    View button0 = getButton(0);
                    if (button0 != null && button0.getVisibility() == View.VISIBLE)
                    {
                        Point position = getScreenPoint(gridView, x, y);
                        Rect rect0 = getScreenRect(button0);
                        if (Utils.isLargeScreen(activity))
                        {
                            int padding = Utils.dipToPx(activity,12);
                            rect0.left += padding;
                            rect0.top += padding;
                            rect0.right -= padding;
                            rect0.bottom -= padding;
                            editOver = Utils.isPointInRect(position, rect0);
                        }
                        else
                        {
                            if (SettingsActivity.isAddressBarAtTop(activity))
                                editOver = position.x >= rect0.left && position.x < rect0.right && position.y < rect0.bottom;
                            else
                                editOver = position.x >= rect0.left && position.x < rect0.right && position.y > rect0.top;
                        }
                    }

                    if (editOver) {
                        // An extra tile still animates into the edit button but opens no editor,
                        // matching the hidden edit button for such tiles.
                        if (!selectedModel.isExtra())
                            EditHomePageActivity.start(activity, selectedModel);

                        Rect editRect = getScreenRect(getButton(0));

                        int[] gridLocation = new int[2];
                        gridView.getLocationOnScreen(gridLocation);

                        // Screen centre minus the grid's screen location gives grid coordinates.
                        // Example: centre (300, 1800) with the grid at (0, 150) gives (300, 1650).
                        int editCenterX = editRect.centerX() - gridLocation[0];
                        int editCenterY = editRect.centerY() - gridLocation[1];

                        dropAnimation = new Rect(editCenterX, editCenterY, editCenterX, editCenterY);
                    }
                    else
                    {
                        boolean deleteOver = false;
                        View button1 = getButton(1);
                        if (button1 != null && button1.getVisibility() == View.VISIBLE)
                        {
                            Point position = getScreenPoint(gridView, x, y);
                            Rect rect0 = getScreenRect(button1);
                            if (Utils.isLargeScreen(activity))
                            {
                                int padding = Utils.dipToPx(activity,12);
                                rect0.left += padding;
                                rect0.top += padding;
                                rect0.right -= padding;
                                rect0.bottom -= padding;
                                deleteOver = Utils.isPointInRect(position, rect0);
                            }
                            else
                            {
                                if (SettingsActivity.isAddressBarAtTop(activity))
                                    deleteOver = position.x >= rect0.left && position.x < rect0.right && position.y < rect0.bottom;
                                else
                                    deleteOver = position.x >= rect0.left && position.x < rect0.right && position.y > rect0.top;
                            }
                        }

                        if (deleteOver) {
                            // A server tile is kept as a row with setDeleted(true), which the
                            // loader's is_deleted=0 filter excludes, and the change is reported. A
                            // local tile is deleted outright.
                            if (selectedModel.isServer())
                            {
                                selectedModel.setDeleted(true);
                                SpeedDialAnalytics.reportUrlChange(activity, selectedModel);
                                Model.save(selectedModel, activity);
                            }
                            else {
                                Model.delete(activity, selectedModel);
                            }

                            Rect deleteRect = getScreenRect(getButton(1));

                            int[] gridLocation = new int[2];
                            gridView.getLocationOnScreen(gridLocation);

                            int deleteCenterX = deleteRect.centerX() - gridLocation[0];
                            int deleteCenterY = deleteRect.centerY() - gridLocation[1];

                            dropAnimation = new Rect(deleteCenterX, deleteCenterY, deleteCenterX, deleteCenterY);

                            // The order is not saved after a delete
                            return dropAnimation;
                        }

                        //Debug
                        boolean debugDetailsOver = false;
                        View button2 = getButton(2);
                        if (button2 != null && button2.getVisibility() == View.VISIBLE)
                        {
                            Point position = getScreenPoint(gridView, x, y);
                            Rect rect0 = getScreenRect(button2);
                            if (Utils.isLargeScreen(activity))
                            {
                                int padding = Utils.dipToPx(activity,12);
                                rect0.left += padding;
                                rect0.top += padding;
                                rect0.right -= padding;
                                rect0.bottom -= padding;
                                debugDetailsOver = Utils.isPointInRect(position, rect0);
                            }
                            else
                            {
                                if (SettingsActivity.isAddressBarAtTop(activity))
                                    debugDetailsOver = position.x >= rect0.left && position.x < rect0.right && position.y < rect0.bottom;
                                else
                                    debugDetailsOver = position.x >= rect0.left && position.x < rect0.right && position.y > rect0.top;
                            }
                        }

                        if (debugDetailsOver) {
                            // The URL is copied to the clipboard with an empty label, and an alert
                            // lists serverOrder, isExtra, isServer and the URL.
                            String details = "serverOrder: " + selectedModel.getServerOrder() + "\n" + "isExtra: " + selectedModel.isExtra() + "\n" + "isServer: " + selectedModel.isServer() + "\n" + "url: " + selectedModel.getUrl() + "\n";
                            Utils.copyToClipboard(activity, "", selectedModel.getUrl());
                            Utils.showAlert(activity, "details", details);

                            Rect editRect = getScreenRect(getButton(2));

                            int[] gridLocation = new int[2];
                            gridView.getLocationOnScreen(gridLocation);

                            int editCenterX = editRect.centerX() - gridLocation[0];
                            int editCenterY = editRect.centerY() - gridLocation[1];

                            dropAnimation = new Rect(editCenterX, editCenterY, editCenterX, editCenterY);
                        }
                        else
                        {
                            boolean debugRedirectsOver = false;
                            View button3 = getButton(3);
                            if (button3 != null && button3.getVisibility() == View.VISIBLE)
                            {
                                Point position = getScreenPoint(gridView, x, y);
                                Rect rect0 = getScreenRect(button3);
                                if (Utils.isLargeScreen(activity))
                                {
                                    int padding = Utils.dipToPx(activity,12);
                                    rect0.left += padding;
                                    rect0.top += padding;
                                    rect0.right -= padding;
                                    rect0.bottom -= padding;
                                    debugRedirectsOver = Utils.isPointInRect(position, rect0);
                                }
                                else
                                {
                                    if (SettingsActivity.isAddressBarAtTop(activity))
                                        debugRedirectsOver = position.x >= rect0.left && position.x < rect0.right && position.y < rect0.bottom;
                                    else
                                        debugRedirectsOver = position.x >= rect0.left && position.x < rect0.right && position.y > rect0.top;
                                }
                            }

                            if (debugRedirectsOver) {
                                // Launches with true, whereas a plain tap on an extra tile
                                // launches with false.
                                AppUtils.launch(activity, selectedModel.getUrl(), true);

                                Rect editRect = getScreenRect(getButton(3));

                                int[] gridLocation = new int[2];
                                gridView.getLocationOnScreen(gridLocation);

                                int editCenterX = editRect.centerX() - gridLocation[0];
                                int editCenterY = editRect.centerY() - gridLocation[1];

                                dropAnimation = new Rect(editCenterX, editCenterY, editCenterX, editCenterY);
                            }
                            else
                            {
                                boolean editZoneOver = false;
                                View editZone = getButton(4);
                                if (editZone != null && editZone.getVisibility() == View.VISIBLE)
                                {
                                    Point editPosition = getScreenPoint(gridView, rect.centerX(), rect.top);

                                    int width = Utils.dipToPx(activity,80);
                                    int height = rect.height();

                                    int left = editPosition.x - width / 2;
                                    int right = editPosition.x + width / 2;
                                    int top = editPosition.y;
                                    int bottom = editPosition.y + height;

                                    Rect editRect = getScreenRect(editZone);
                                    if (Utils.isLargeScreen(activity))
                                    {
                                        int padding = Utils.dipToPx(activity,12);
                                        editRect.left += padding;
                                        editRect.top += padding;
                                        editRect.right -= padding;
                                        editRect.bottom -= padding;
                                    }

                                    editZoneOver = editRect.intersect(left, top, right, bottom);
                                }

                                // Both zone actions also require dragEnabled, as the highlighting
                                // in onDragMove does.
                                if (dragEnabled && editZoneOver)
                                {
                                    if (!selectedModel.isExtra())
                                        EditHomePageActivity.start(activity, selectedModel);

                                    Rect editRect = getScreenRect(getButton(4));

                                    int[] gridLocation = new int[2];
                                    gridView.getLocationOnScreen(gridLocation);

                                    int editCenterX = editRect.centerX() - gridLocation[0];
                                    int editCenterY = editRect.centerY() - gridLocation[1];

                                    dropAnimation = new Rect(editCenterX, editCenterY, editCenterX, editCenterY);
                                }
                                else
                                {
                                    boolean deleteZoneOver = false;
                                    View deleteZone = getButton(5);
                                    if (deleteZone != null && deleteZone.getVisibility() == View.VISIBLE)
                                    {
                                        Point deletePosition = getScreenPoint(gridView, rect.centerX(), rect.top);

                                        int width = Utils.dipToPx(activity,80);
                                        int height = rect.height();

                                        int left = deletePosition.x - width / 2;
                                        int right = deletePosition.x + width / 2;
                                        int top = deletePosition.y;
                                        int bottom = deletePosition.y + height;

                                        Rect deleteRect = getScreenRect(deleteZone);
                                        if (Utils.isLargeScreen(activity))
                                        {
                                            int padding = Utils.dipToPx(activity,12);
                                            deleteRect.left += padding;
                                            deleteRect.top += padding;
                                            deleteRect.right -= padding;
                                            deleteRect.bottom -= padding;
                                        }

                                        deleteZoneOver = deleteRect.intersect(left, top, right, bottom);
                                    }

                                    if (dragEnabled && deleteZoneOver) {
                                        if (selectedModel.isServer())
                                        {
                                            selectedModel.setDeleted(true);
                                            SpeedDialAnalytics.reportUrlChange(activity, selectedModel);
                                            Model.save(selectedModel, activity);
                                        }
                                        else
                                            Model.delete(activity, selectedModel);

                                        Rect deleteRect = getScreenRect(getButton(5));

                                        int[] gridLocation = new int[2];
                                        gridView.getLocationOnScreen(gridLocation);

                                        int deleteCenterX = deleteRect.centerX() - gridLocation[0];
                                        int deleteCenterY = deleteRect.centerY() - gridLocation[1];

                                        dropAnimation = new Rect(deleteCenterX, deleteCenterY, deleteCenterX, deleteCenterY);

                                        // The order is not saved after a delete
                                        return dropAnimation;
                                    }
                                    else
                                        pendingOrder = null;
                                }
                            }
                        }
                    }

                    // Example: after a drag the adapter shows C, A, B, so they get handle orders
                    // 0, 1, 2 and all three are saved. The other branch saves the long-press
                    // snapshot, whose handle orders come from the positions at that time.
                    if (pendingOrder == null) {
                        List items = adapter.getItems();
                        ArrayList models = new ArrayList(items);
                        for (int i = 0; i < models.size(); i++)
                            ((HomePageModel)models.get(i)).setHandleOrder(i);

                        Model.saveAll(models, activity);
                    } else {
                        Model.saveAll(pendingOrder, activity);
                        pendingOrder = null;
                    }
                }

                return dropAnimation;
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public String getTitle() {
        return "Speeddial";
    }

    @Override
    public String getUrl() {
        // Fixed URL, whatever URL was passed to updateForUrl.
        return "chrome://ntp";
    }

    @Override
    public String getHost() {
        return "Speeddial";
    }

    @Override
    public void updateForUrl(String url) {
        // This class has no implementation of updateForUrl and does not need to be informed on URL
        // changes.
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public void destroy() {
        // Passing null items to the adapter releases the list the page shows, and the loader goes
        // with the page.
        adapter.refreshItems(activity, null);
        // The id matches the hashCode() passed to ListLoaderCallbacks in the constructor.
        activity.getLoaderManager().destroyLoader(hashCode());
    }

    /**
     * Pads the grid for the toolbar and moves the buttons layout to the toolbar side.
     * @param atTop Whether the toolbar is at the top of the screen
     */
    private void applyToolbarInset(boolean atTop) {
        // The padding, equal to toolbar_height_no_shadow, goes on the toolbar's side: top padding
        // when the bar is at the top, bottom padding otherwise.
        final int toolbarShadowHeight = (int) gridView.getContext().getResources()
                .getDimension(R.dimen.toolbar_height_no_shadow);
        gridView.setPadding(0, atTop ? toolbarShadowHeight : 0, 0, atTop ? 0 : toolbarShadowHeight);

        if (buttonsLayout != null)
        {
            // The buttons layout is assumed to sit in a FrameLayout; its gravity moves the drag
            // targets to the toolbar's side, which is the edge the probe point in onDragMove and
            // onDrop leans toward.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)buttonsLayout.getLayoutParams();
            layoutParams.gravity = atTop ? Gravity.TOP : Gravity.BOTTOM;
            buttonsLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Re-reads the resource each time, so both the adapter and the grid follow the current
     * configuration; called after each data load and from refresh().
     */
    final void updateColumnCount() {
        final int columnCount = gridView.getContext().getResources()
                .getInteger(R.integer.home_page_columns);

        adapter.setNumColumns(columnCount);
        gridView.setNumColumns(columnCount);
    }

    /**
     * Index 0 is the edit button, 1 delete, 2 details, 3 redirects, 4 the edit icon and 5 the
     * delete icon. An entry can be null when the layout lacks that view, and an index outside 0..5
     * throws ArrayIndexOutOfBoundsException.
     */
    private View getButton(int position)
    {
        View[] list = new View[]{editButton, deleteButton, debugDetailsButton, debugRedirectsButton, editIcon, deleteIcon};
        return list[position];
    }

    /**
     * Adds the view's on-screen origin to a point relative to it. Example: grid at (0, 150) and
     * point (40, 60) gives (40, 210).
     */
    static Point getScreenPoint(View gridView, int relativePntX, int relativePntY){

        int[] coordinate = new int[2];
        gridView.getLocationOnScreen(coordinate);

        int screenPointX = coordinate[0] + relativePntX;
        int screenPointY = coordinate[1] + relativePntY;

        return new Point(screenPointX,screenPointY);
    }

    /**
     * Builds a rect from the view's on-screen origin and its size. Example: a view at (20, 1700),
     * 200 by 100, gives (20, 1700, 220, 1800).
     */
    private static Rect getScreenRect(View gridView){

        int[] coordinate = new int[2];
        gridView.getLocationOnScreen(coordinate);

        return new Rect(coordinate[0],coordinate[1],coordinate[0]+gridView.getWidth(),coordinate[1]+gridView.getHeight());
    }

    /**
     * Re-reads the address-bar setting and the column count, which the constructor otherwise
     * applied only once.
     */
    public final void refresh() {
        applyToolbarInset(SettingsActivity.isAddressBarAtTop(activity));
        updateColumnCount();
    }

    /**
     * Only request code 7 with non-null data adds a tile, and the work runs on the thread pool.
     * The title is fetched from the page, falling back to the "title" extra when empty. The icon
     * comes from the "bitmap" extra or is downloaded, and stays unset if both fail. The tile takes
     * the next position and is saved before the report on the main thread.
     */
    public final void onActivityResult(int requestCode, final Intent data) {
        if (requestCode == 7) {
            if (data != null) {
                new AsyncTask<Void, Void, Void>() {
                    // Set in doInBackground and read in onPostExecute, which AsyncTask runs after
                    // the background work finishes.
                    private HomePageModel model;

                    @Override
                    protected Void doInBackground(Void... params) {
                        model = new HomePageModel();
                        String url = data.getStringExtra("url");
                        model.setUrl(url);

                        String title = CreateShortcutDialog.fetchPageTitle(url);
                        if (Utils.isEmpty(title))
                            title = data.getStringExtra("title");

                        model.setTitle(title);

                        Bitmap bitmap = (Bitmap) data.getParcelableExtra("bitmap");
                        if (bitmap == null)
                            bitmap = CreateShortcutDialog.downloadBitmap(url);

                        if (bitmap != null)
                            model.setIcon(bitmap);

                        model.setHandleOrder(HomePageModel.nextPosition(activity));

                        Model.save(model, activity);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        SpeedDialAnalytics.reportAddBook(activity, model);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
