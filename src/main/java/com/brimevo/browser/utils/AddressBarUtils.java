package com.brimevo.browser.utils;

import android.net.Uri;

/**
 * Turns what the user typed in an address field into a URL.
 */
public class AddressBarUtils {

    /**
     * Text without a scheme gets "http://" in front: "example.com" gives "http://example.com".
     */
    public static String ensureHttpScheme(String text) {
        String trimmed = text.trim();
        return trimmed.contains("://") ? trimmed : "http://" + trimmed;
    }

    /**
     * The host of the typed address, or the text itself when it has none.
     */
    public static String getHostName(String text) {
        String host = Uri.parse(ensureHttpScheme(text)).getHost();
        return host == null ? text : host;
    }
}
