package org.chromium.base;

import android.content.res.Resources;

/**
 * Stand-in for Chromium's ApiCompatibilityUtils (host program): only the member the add-ons call.
 */
public class ApiCompatibilityUtils {
    public static int getColor(Resources res, int id) {
        return res.getColor(id, null);
    }
}
