package com.brimevo.browser.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.calvotor.common_lib.util.Utils;

import org.chromium.chrome.R;

/**
 * OK handler: creates the shortcut with the typed name and the cached icon, then shows a toast of
 * the hint with {$DOMAIN} replaced by the URL's domain.
 */
final class CreateShortcutDialog$1 implements DialogInterface.OnClickListener {
	private EditText nameInput;
	private String shortcutUrl;
	private Context context;

	CreateShortcutDialog$1(EditText nameInput, String shortcutUrl, Context context) {
		this.nameInput = nameInput;
		this.shortcutUrl = shortcutUrl;
		this.context = context;
	}

	@Override
    public final void onClick(final DialogInterface dialog, final int which) {
        String customName = this.nameInput.getText().toString();
        CreateShortcutDialog.createShortcut(this.context, customName, shortcutUrl,
                CreateShortcutDialog.cachedIcon);

        String hint = this.context.getText(R.string.shortcut_dialog_hint).toString();
        hint = hint.replace("{$DOMAIN}", Utils.hostDomain(shortcutUrl));

        Toast.makeText(this.context, hint, Toast.LENGTH_SHORT).show();

    }
}
