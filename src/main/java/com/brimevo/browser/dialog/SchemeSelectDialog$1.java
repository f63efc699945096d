package com.brimevo.browser.dialog;

import android.content.DialogInterface;

/**
 * Cancel handler; it does nothing beyond the dialog's own dismissal.
 */
final class SchemeSelectDialog$1 implements DialogInterface.OnClickListener {
	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
