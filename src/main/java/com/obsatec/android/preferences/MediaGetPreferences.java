/*
 * Shows the download service settings, keeps each value in the default SharedPreferences and asks
 * BrimevoDownloadService to apply the session after numeric edits. A switch in the action bar
 * turns torrents on or off and enables or disables the dependent preferences together. Numeric
 * entries are normalized by preferenceChangeListener, written through the package-level setters
 * and shown in summaries built by updateSummary. The static getters let other code read the same
 * keys, falling back to BrimevoDownloadService fields and rewriting unparsable numbers.
 */
package com.obsatec.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obsatec.android.SelectPathActivity;
import com.obsatec.android.dialogs.LibtorrentLicense;
import com.obsatec.android.service.BrimevoDownloadService;
import com.brimevo.browser.component.TopBar;
import com.calvotor.common_lib.util.Utils;

import org.chromium.chrome.R;

/**
 * Settings screen for the download service. The static getters and setters read and write the
 * default SharedPreferences, and each falls back to an BrimevoDownloadService field when a value
 * is missing.
 */
public final class MediaGetPreferences extends AppCompatPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Handles edits of the three numeric text preferences: the input is parsed, replaced if
     * negative or unparsable, written to both the widget and storage, then applied to the running
     * session. Returning false keeps the framework from storing the raw input over the normalized
     * value. For example, "abc" on the upload limit becomes "0", while on the listen port it
     * becomes BrimevoDownloadService.port.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            switch (preference.getKey()) {
                case "preferences_listen_port":
                case "preferences_upload_limit":
                case "preferences_download_limit":
                    int integer = Utils.toInteger(value, -1);

                    // Negative or unparsable input falls back to the default value
                    if (integer < 0) {
                        if (preference.getKey().equals("preferences_listen_port")) {
                            integer = BrimevoDownloadService.port;
                        } else {
                            integer = 0;
                        }
                    }
                    String result = Integer.toString(integer);

                    ((EditTextPreference) preference).setText(result);
                    switch (preference.getKey()) {
                        case "preferences_listen_port":
                            setListenPort(MediaGetPreferences.this, result);
                            break;
                        case "preferences_upload_limit":
                            setUploadLimit(MediaGetPreferences.this, result);
                            break;
                        case "preferences_download_limit":
                            setDownloadLimit(MediaGetPreferences.this, result);
                            break;
                        default:
                            break;
                    }

                    // Applied only after the new value is stored, so the session is set up with
                    // the updated value.
                    BrimevoDownloadService.applySession(MediaGetPreferences.this);
                    break;
            }
            // Runs for every key routed here, so the summary is refreshed even for a key outside
            // the numeric cases.
            updateSummary(preference);
            return false;
        }
    };

    /**
     * Enables or disables each listed preference to match the switch and stores the new torrent
     * state; buttonView is not read, which lets onCreate call this directly with null. Every key
     * in the array must exist in the XML, because findPreference's result is used without a check.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String[] preferences = {"preferences_only_on_wifi", "preferences_only_on_ac", "preferences_show_notification", "preferences_torrent_save_path",
                    "preferences_listen_port", "preferences_upload_limit", "preferences_download_limit", "preferences_upnp", "preferences_lsd", "preferences_natpmp", "preferences_libtorrent_license"};
            for (String preference : preferences) {
                findPreference(preference).setEnabled(isChecked);
            }
            BrimevoDownloadService.setTorrentEnabled(MediaGetPreferences.this, isChecked);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when there is no action bar, in which case the switch and its initial sync
        // are skipped.
        SwitchCompat toolbarSwitcher = null;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            TopBar.applyTheme(this);
            actionBar.setDisplayHomeAsUpEnabled(true);

            toolbarSwitcher = new SwitchCompat(this);

            // Switch placed at the right end of the action bar
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            toolbarSwitcher.setLayoutParams(layoutParams);
            toolbarSwitcher.setOnCheckedChangeListener(checkedChangeListener);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(toolbarSwitcher);
        }


        // Preferences are loaded before any findPreference call below, which would otherwise
        // return null.
        addPreferencesFromResource(R.xml.media_get_preferences);

        // A stored path shorter than three characters, such as an empty string, counts as unset
        // and is replaced by the service's download path.
        String path = getTorrentSavePath(this);
        if (path == null || path.length() < 3) {
            setTorrentSavePath(this, BrimevoDownloadService.downloadPath);
        }

        updateSummaries();
        if (toolbarSwitcher != null) {
            final boolean isEnable = BrimevoDownloadService.isTorrentEnabled(this);
            toolbarSwitcher.setChecked(isEnable);
            // Called directly because setChecked only notifies the listener when the state
            // changes; with a stored false and an initially unchecked switch no callback would
            // come, and the dependent preferences would keep their XML enabled state.
            checkedChangeListener.onCheckedChanged(null, isEnable);
        }

        // Only these three keys go through the change listener; the other preferences are stored
        // by the framework directly.
        findPreference("preferences_listen_port").setOnPreferenceChangeListener(preferenceChangeListener);
        findPreference("preferences_download_limit").setOnPreferenceChangeListener(preferenceChangeListener);
        findPreference("preferences_upload_limit").setOnPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so the listener never outlives the
        // visible screen; its callback does nothing here.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        // Refreshing on pause keeps summaries in line with values written while the screen was
        // visible.
        updateSummaries();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Both cases open another screen or dialog and then fall through to the default handling,
        // whose result is returned.
        switch (preference.getKey()) {
            case "preferences_torrent_save_path":
                SelectPathActivity.start(this);
                break;
            case "preferences_libtorrent_license":
                LibtorrentLicense.showLicense(this);
                break;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Walks only the direct children of the screen; preferences nested inside groups are not
     * visited.
     */
    private void updateSummaries() {
        PreferenceScreen screen = this.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            updateSummary(screen.getPreference(i));
        }
    }

    /**
     * Null is ignored, and keys other than the save path and the three numeric ones keep their XML
     * summary.
     */
    private void updateSummary(final Preference preference) {
        if (preference == null) {
            return;
        }

        String value;
        switch (preference.getKey()) {
            case "preferences_torrent_save_path":
                preference.setSummary(getTorrentSavePath(this));
                break;
            case "preferences_listen_port":
            case "preferences_upload_limit":
            case "preferences_download_limit":
                EditTextPreference pref = (EditTextPreference) preference;
                value = pref.getText();
                // An EditTextPreference with no text yet shows 0 in its summary.
                if (value == null) {
                    value = "0";
                }
                // "|1" is the placeholder for the current value in the summary text
                String summary = getString(R.string.summary_edittext_current_zero).replace("|1", value);
                pref.setSummary(summary);
                break;
        }
    }

    /**
     * Each boolean getter returns the stored flag, falling back to a BrimevoDownloadService field
     * when the key was never written.
     */
    public static boolean isAutoStart(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getBoolean("preferences_auto_start", BrimevoDownloadService.autoStart);
    }

    public static boolean isOnlyOnWifi(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getBoolean("preferences_only_on_wifi", BrimevoDownloadService.onlyOnWifi);
    }

    public static boolean isOnlyOnAc(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getBoolean("preferences_only_on_ac", BrimevoDownloadService.onlyOnAc);
    }

    public static boolean isShowNotification(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getBoolean("preferences_show_notification", BrimevoDownloadService.showNotification);
    }

    /**
     * Reads the limit as a string; if it does not parse, the stored value is overwritten with the
     * service default and that default is returned. For example, "12" returns 12, while "x" stores
     * and returns BrimevoDownloadService.uploadLimit.
     */
    public static int getUploadLimit(final Context context) {
        int limit = BrimevoDownloadService.uploadLimit;
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);

        String result = prefer.getString("preferences_upload_limit", String.valueOf(BrimevoDownloadService.uploadLimit));
        try {
            limit = Integer.parseInt(result);
        } catch (Exception e) {
            MediaGetPreferences.setUploadLimit(context, String.valueOf(BrimevoDownloadService.uploadLimit));
        }
        return limit;
    }

    /**
     * Both an unparsable value and a negative value reset the stored port to the service default.
     * For example, "-1" is rewritten and port is returned.
     */
    public static int getListenPort(final Context context) {
        int port = BrimevoDownloadService.port;
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);

        String result = prefer.getString("preferences_listen_port", String.valueOf(BrimevoDownloadService.port));
        try {
            port = Integer.parseInt(result);
        } catch (Exception e) {
            MediaGetPreferences.setListenPort(context, String.valueOf(BrimevoDownloadService.port));
        }

        if (port < 0) {
            MediaGetPreferences.setListenPort(context, String.valueOf(BrimevoDownloadService.port));
            port = BrimevoDownloadService.port;
        }

        return port;
    }

    /**
     * Same handling as getUploadLimit, with BrimevoDownloadService.downloadLimit as the fallback.
     */
    public static int getDownloadLimit(final Context context) {
        int limit = BrimevoDownloadService.downloadLimit;
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);

        String result = prefer.getString("preferences_download_limit", String.valueOf(BrimevoDownloadService.downloadLimit));
        try {
            limit = Integer.parseInt(result);
        } catch (Exception e) {
            MediaGetPreferences.setDownloadLimit(context, String.valueOf(BrimevoDownloadService.downloadLimit));
        }
        return limit;
    }

    public static boolean isUpnpEnabled(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getBoolean("preferences_upnp", BrimevoDownloadService.upnpEnabled);
    }

    public static boolean isLsdEnabled(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getBoolean("preferences_lsd", BrimevoDownloadService.lsdEnabled);
    }

    public static boolean isNatpmpEnabled(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getBoolean("preferences_natpmp", BrimevoDownloadService.upnpEnabled);
    }

    /**
     * Returns the stored path as is; the three-character check happens only in setTorrentSavePath
     * and in onCreate.
     */
    public static String getTorrentSavePath(final Context context) {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
        return prefer.getString("preferences_torrent_save_path", BrimevoDownloadService.downloadPath);
    }

    /**
     * Stores the port as a string under the key the EditTextPreference uses, so the screen and the
     * getters read the same value; apply writes to disk asynchronously, but the in-memory
     * SharedPreferences returns the new value at once.
     */
    static void setListenPort(final Context context, String port) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (port == null || port.length() < 0) {
            port = Integer.toString(BrimevoDownloadService.port);
        }
        editor.putString("preferences_listen_port", port);
        editor.apply();
    }

    static void setUploadLimit(final Context context, String limit) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (limit == null || limit.length() < 0) {
            limit = Integer.toString(BrimevoDownloadService.uploadLimit);
        }
        editor.putString("preferences_upload_limit", limit);
        editor.apply();
    }

    static void setDownloadLimit(final Context context, String limit) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (limit == null || limit.length() < 0) {
            limit = Integer.toString(BrimevoDownloadService.downloadLimit);
        }
        editor.putString("preferences_download_limit", limit);
        editor.apply();
    }

    /**
     * Paths shorter than three characters are replaced by the service download path, so onCreate
     * and onActivityResult never store a value that short.
     */
    private static void setTorrentSavePath(final Context context, String path) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (path == null || path.length() < 3) {
            path = BrimevoDownloadService.downloadPath;
        }
        editor.putString("preferences_torrent_save_path", path);
        editor.apply();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 11 carries the chosen folder in the path extra; missing data or an
            // empty path leaves the stored path unchanged, and resultCode is not checked.
            case 11:
                if (data == null) {
                    break;
                }
                String path = data.getStringExtra("path");
                if (Utils.isEmpty(path)) {
                    break;
                }
                setTorrentSavePath(this, path);

                // Summaries are rebuilt so the save path preference shows the new folder right
                // away.
                updateSummaries();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
