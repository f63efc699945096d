package com.brimevo.browser.dialog;

/**
 * One constant per checkbox in VkThemeDialog$1, in checkBox0..checkBox3 order.
 */
public enum VkThemeDialog$VkThemeType {
    PAGE, WALLPAPER, BROWSER, SHARE
}
