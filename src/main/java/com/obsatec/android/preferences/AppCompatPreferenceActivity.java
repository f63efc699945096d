/*
 * Routes a framework PreferenceActivity's content views, menu inflater, action bar and lifecycle
 * events through one lazily created AppCompatDelegate, so subclasses get an AppCompat action bar.
 * The theme is picked from the dark-scheme setting before the delegate starts, and pause and
 * resume report background and foreground to AppActivity.
 */
package com.obsatec.android.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimevo.browser.activity.AppActivity;
import com.brimevo.browser.dialog.SchemeSelectDialog;

import org.chromium.chrome.R;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before the delegate and super.onCreate inflate anything; a dark
        // scheme gets the variant with a dark action bar.
        this.setTheme(SchemeSelectDialog.isDarkScheme(this) ? R.style.Theme_AppCompat_Light_DarkActionBar : R.style.Theme_AppCompat_Light);

        // The view factory is installed ahead of super.onCreate so views inflated later are
        // created as their AppCompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    /**
     * Returns whatever the delegate provides, which can be null, so callers check it as
     * MediaGetPreferences.onCreate does.
     */
    public final ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Mirrors the framework title into the delegate's action bar so both show the same text.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Created on first use and kept for the activity's life; every override above goes through
     * here, so one delegate sees the whole lifecycle.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onPause() {
        // Background is marked before super.onPause and foreground after super.onResume, so the
        // foreground mark lies inside the resumed state.
        AppActivity.markBackground();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActivity.markForeground();
    }
}
