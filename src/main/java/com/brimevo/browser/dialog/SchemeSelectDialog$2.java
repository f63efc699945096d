package com.brimevo.browser.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.brimevo.browser.activity.SettingsActivity;
import com.calvotor.common_lib.click.DebouncedClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

import org.chromium.base.ApplicationStatus;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.ChromeApplication;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;

/**
 * On a scheme click, saves the tagged index, logs it, closes the dialog and notifies the listener.
 * It then has every tab in each running ChromeActivity's regular model reapply its theme colour.
 */
final class SchemeSelectDialog$2 extends DebouncedClickListener {
	private AlertDialog dialog;

	private SchemeSelectDialog$OnChangeListener listener;

	SchemeSelectDialog$2(final AlertDialog dialog,
			final SchemeSelectDialog$OnChangeListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onDebouncedClick(final View view) {
		final Integer tag = (Integer)view.getTag();
        final Context context = this.dialog.getContext();
		SettingsActivity.setSchemeIndex(context, tag);

		ChromeApplication.analyticsUserEvent("change theme",
				"index: " + tag);

		this.dialog.cancel();

		if (this.listener != null) {
			this.listener.onChange();
		}

		final List<WeakReference<Activity>> activities =
				ApplicationStatus.getRunningActivities();

		for (final WeakReference<Activity> activity : activities) {
			// These are weak references; a collected activity gives null, which instanceof
			// rejects.
			final Activity cActivity = activity.get();

			if (cActivity instanceof ChromeActivity) {
				final ChromeActivity cChromeActivity = (ChromeActivity) cActivity;

				final TabModelSelector tabModelSelector =
						cChromeActivity.getTabModelSelector();

				if (tabModelSelector != null) {
					// false selects the non-incognito model, so incognito tabs are not updated
					// here.
					final TabModel tabModel = tabModelSelector.getModel(false);
					for (Integer i = 0; i < tabModel.getCount(); i++) {
						tabModel.getTabAt(i).themeColorChange();
					}
				}
			}
		}
	}
}
