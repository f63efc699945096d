package com.brimevo.browser.dialog;

import java.util.Set;

/**
 * Gets the parts of the VK theme that the user chose to apply.
 */
public interface VkThemeDialog$OnOkClickListener {
    void onOkClick(Set<VkThemeDialog$VkThemeType> themeSet);
}
