/*
 * Static accessors over the default SharedPreferences for ad blocking, the colour scheme index and
 * address bar placement. Getters supply their own defaults when a key is absent, and setters write
 * through apply, which commits to memory at once and to disk asynchronously.
 */
package com.brimevo.browser.activity;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsActivity {

    private static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
    /**
     * Ad blocking counts as on until it is explicitly turned off.
     */
    public static boolean isAdblockEnabled(Context context) {
        return getBooleanSetting(context, "adblock_enabled", true);
    }

    public static void setAdblockEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("adblock_enabled", enabled).apply();
    }

    /**
     * Defaults to the first scheme, index 0.
     */
    public static int getSchemeIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("scheme_index", 0);
    }
    public static void setSchemeIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("scheme_index", index).apply();
    }

    /**
     * No setter exists here, so the default of true holds unless the key is written elsewhere.
     */
    public static boolean isAddressBarAtTop(Context context) {
        return getBooleanSetting(context, "address_bar_at_top", true);
    }

}
