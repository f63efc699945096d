/*
 * Shows an alert with the license layout and a single OK button; passing null as that button's
 * listener still closes the dialog when it is tapped.
 */
package com.obsatec.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

import org.chromium.chrome.R;

/**
 * Это просто диалоговое окно с информацией о лицензии
 */
public class LibtorrentLicense {

    public static void showLicense(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.preferences_libtorrent_license);
        builder.setView(LayoutInflater.from(context).inflate(R.layout.dialog_libtorrent_license, null));
        builder.setNegativeButton(R.string.OK, null);
        builder.show();
    }
}
