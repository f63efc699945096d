package com.brimevo.browser.dialog;

/**
 * Declares no methods, so implementing it requires nothing.
 */
public interface VkThemeDialog$OnOkClickListener {
}
