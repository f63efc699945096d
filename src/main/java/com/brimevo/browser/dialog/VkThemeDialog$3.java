package com.brimevo.browser.dialog;

import android.content.DialogInterface;

/**
 * Cancel listener with no action; the saved checkbox states stay as they were.
 */
final class VkThemeDialog$3 implements DialogInterface.OnCancelListener {
	@Override
    public final void onCancel(final DialogInterface dialog) {

    }
}
