package com.brimevo.browser.dialog;

import android.content.DialogInterface;

/**
 * Button handler with no action beyond the dialog's own dismissal.
 */
final class VkThemeDialog$2 implements DialogInterface.OnClickListener {
	@Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
