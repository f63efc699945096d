/*
 * Screen for renaming a home page entry and changing its address. The model arrives as a
 * parcelable "model" extra from start, is kept across recreation through the saved state bundle,
 * and fills both fields in onCreate. The save menu item copies changed, non-empty field values
 * into the model, stores it through Model.save only when something changed, and then closes the
 * screen.
 */
package com.brimevo.browser.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.brimevo.browser.component.TopBar;
import com.brimevo.browser.dialog.SchemeSelectDialog;
import com.brimevo.browser.model.HomePageModel;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.util.Utils;

import org.chromium.chrome.R;

public class EditHomePageActivity extends AppActivity {
    private EditText nameEditText, addressEditText;
    private HomePageModel homePageModel;

    /**
     * The model is passed as a parcelable extra under "model", the same key onCreate reads and
     * onSaveInstanceState writes.
     */
    public static void start(Context context, HomePageModel homePageModel) {
        Intent intent = new Intent(context, EditHomePageActivity.class);
        intent.putExtra("model", homePageModel);
        context.startActivity(intent);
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
        setContentView(R.layout.activity_edit_home_page);
        nameEditText = findViewById(R.id.edit_text);
        addressEditText = findViewById(R.id.edit_text2);
        // Both fields start empty so that they stay blank when no model can be recovered.
        nameEditText.setText("");
        addressEditText.setText("");
        Intent intent = getIntent();
        // A saved bundle takes priority over the launching intent, so any edits already applied to
        // the model survive recreation.
        if (savedInstanceState != null) {
            homePageModel = savedInstanceState.getParcelable("model");
        } else if (intent != null) {
            homePageModel = intent.getParcelableExtra("model");
        }
        if (homePageModel != null) {
            nameEditText.setText(homePageModel.getTitle());
            addressEditText.setText(homePageModel.getUrl());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (homePageModel != null) {
            outState.putParcelable("model", homePageModel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didConsume = true;
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.save_menu_item) {
            // Without a model, save just closes the screen.
            if (homePageModel != null) {
                boolean canSaveModel = false;
                String text = nameEditText.getText().toString();
                // Empty text never overwrites a field, and an unchanged value does not count as a
                // change; for example, an untouched title with an edited address updates only the
                // URL and still triggers a save.
                if (!Utils.isEmpty(text) && !Utils.equalsNullable(text, homePageModel.getTitle())) {
                    homePageModel.setTitle(text);
                    canSaveModel = true;
                }
                text = addressEditText.getText().toString();
                if (!Utils.isEmpty(text) && !Utils.equalsNullable(text, homePageModel.getUrl())) {
                    homePageModel.setUrl(text);
                    canSaveModel = true;
                }
                // Saving is skipped when neither field changed, but the screen finishes either
                // way.
                if (canSaveModel) {
                    Model.save(homePageModel, this);
                }
            }
            finish();
        } else {
            didConsume = super.onOptionsItemSelected(item);
        }
        return didConsume;
    }
}
