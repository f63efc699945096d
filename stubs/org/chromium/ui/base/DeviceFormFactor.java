package org.chromium.ui.base;

import android.content.Context;

/**
 * Stand-in for Chromium's DeviceFormFactor (host program): a tablet is a screen whose smallest
 * width is at least 600dp.
 */
public class DeviceFormFactor {
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
