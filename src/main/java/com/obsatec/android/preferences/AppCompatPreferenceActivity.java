package com.obsatec.android.preferences;

import android.content.Context;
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

/**
 * Preference activity that forwards the action bar, menu inflater, content view and lifecycle
 * calls to one AppCompatDelegate, so subclasses can use getSupportActionBar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before the delegate and super calls so the window is built with it. The
        // dark scheme picks the variant with a dark action bar.
        this.setTheme(SchemeSelectDialog.isDarkScheme((Context) this) ? R.style.Theme_AppCompat_Light_DarkActionBar : R.style.Theme_AppCompat_Light);

        getDelegate().i();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().c();
    }

    public final ActionBar getSupportActionBar() {
        return getDelegate().a();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    /**
     * Created on first use, because any lifecycle or content call may be the first one to reach
     * it. The same instance then serves the activity for its whole life.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.a(this, null);
        }
        return delegate;
    }

    @Override
    protected void onPause() {
        // Subclasses call super.onPause first, so the background mark is made before their own
        // pause work runs.
        AppActivity.markBackground();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The foreground mark is made only after the platform resume has finished.
        AppActivity.markForeground();
    }
}
