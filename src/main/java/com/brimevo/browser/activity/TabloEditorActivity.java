/*
 * Picker screen that returns a chosen address to its caller as a result. Browsing history loads in
 * the background, newest first, and feeds two adapters: a grid of entries and a search list
 * filtered by the text field. Typing swaps the list between them, and the clear icon appears only
 * while the field has text. Picking an entry, or pressing Enter or Back on typed text, goes
 * through the shared itemClickListener, which sets the result and finishes.
 */
package com.brimevo.browser.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brimevo.browser.adapter.TabloEditorAdapter;
import com.brimevo.browser.adapter.TabloEditorSearchAdapter;
import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.HistoryModel;
import com.brimevo.browser.utils.AddressBarUtils;
import com.calvotor.common_lib.database.ListLoaderCallbacks;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;

import org.chromium.chrome.R;

public class TabloEditorActivity extends AppActivity {
    ListView listView;
    TabloEditorAdapter editorAdapter;
    TabloEditorSearchAdapter searchAdapter;
    EditText editText;
    /**
     * Stays null until the loader first delivers history.
     */
    ArrayList historyItems = null;

    /**
     * Launched for a result with request code 7, so the caller can match the returned url, title
     * and bitmap.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), TabloEditorActivity.class);
        activity.startActivityForResult(intent, 7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SchemeSelectDialog.applyTheme(this);
        super.onCreate(savedInstanceState);
        final ActionBar bar = getActionBar();
        if (bar != null) {
            TopBar.applyTheme(this);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_tablo_editor);
        editorAdapter = new TabloEditorAdapter();
        // Grid width depends on screen size and orientation: 4 columns on a small portrait screen,
        // 6 on small landscape or large portrait, 8 on large landscape.
        if (Utils.isLargeScreen(this)) {
            editorAdapter.setColumns(Utils.isLandscape(this) ? 8 : 6);
        } else {
            editorAdapter.setColumns(Utils.isLandscape(this) ? 6 : 4);
        }
        editorAdapter.setOnItemClickListener(itemClickListener);
        searchAdapter = new TabloEditorSearchAdapter();
        searchAdapter.setOnItemClickListener(itemClickListener);
        editText = findViewById(R.id.edit_text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the full grid; any text filters history and shows the search
                // list instead.
                if (Utils.isEmpty(editText.getText().toString())) {
                    listView.setAdapter(editorAdapter);
                    setClearButtonVisible(false);
                } else {
                    searchAdapter.filterItems(historyItems, editText.getText().toString());
                    listView.setAdapter(searchAdapter);
                    setClearButtonVisible(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the clear icon at the right edge empties the field
                    if (event.getX() >= (editText.getWidth() - Utils.dipToPx(TabloEditorActivity.this,30))) {
                        editText.setText("");
                    }
                }
                return false;
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Typed text is used as an address on release of Back or Enter: a scheme is
                    // ensured, the host name becomes the title, and no icon is sent.
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                        final String text = editText.getText().toString();
                        if (!Utils.isEmpty(text)) {
                            String uri = AddressBarUtils.ensureHttpScheme(text);
                            String title = AddressBarUtils.getHostName(text);
                            itemClickListener.onItemClick(uri, title, null);

                        }
                    }
                }
                return false;
            }
        });
        setClearButtonVisible(false);
        listView = findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        // The field may already hold text when the layout is inflated, so the starting adapter
        // follows its content.
        if (Utils.isEmpty(editText.getText().toString())) {
            listView.setAdapter(editorAdapter);
        } else {
            listView.setAdapter(searchAdapter);
        }
        // The loader id is this activity's hashCode, and each delivery rebinds the grid and
        // refreshes the filter with the current text.
        new ListLoaderCallbacks(this, getLoaderManager(), hashCode(), HistoryModel.class, null, "date DESC") {
            @Override
            public final void onDataLoaded(ArrayList items) {
                historyItems = items;
                editorAdapter.bindItems(TabloEditorActivity.this, items);
                searchAdapter.filterItems(items, editText.getText().toString());
            }
        };
        // The field becomes clickable and focusable only after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setClickable(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
            }
        }, 1500);
    }

    /**
     * Only the right-hand compound drawable is swapped; left, top and bottom stay as they were.
     */
    private void setClearButtonVisible(boolean visible) {
        editText.setCompoundDrawablesWithIntrinsicBounds(editText.getCompoundDrawables()[0], editText.getCompoundDrawables()[1],
                visible ? getResources().getDrawable(R.drawable.url_clear) : null, editText.getCompoundDrawables()[3]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didConsume = true;
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            // Any other item is reported as not handled.
            didConsume = false;
        }
        return didConsume;
    }

    /**
     * The result carries result code 0 with "url" and "title" extras, plus "bitmap" only when an
     * icon is given, then closes the screen.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(String uri, String title, Bitmap icon) {
            Intent intent = new Intent();
            intent.putExtra("url", uri);
            intent.putExtra("title", title);
            if (icon != null) {
                intent.putExtra("bitmap", icon);
            }
            setResult(0, intent);
            finish();
        }
    };

    /**
     * Callback shared by both adapters and the key handler, so every selection path returns the
     * same result shape.
     */
    public interface OnItemClickListener {
        void onItemClick(String uri, String title, Bitmap icon);
    }
}
