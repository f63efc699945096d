/*
 * Reports whether the account manager holds at least one account of the sync account type, which
 * is the type the login activity creates.
 */
package com.brimevo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Provides utility methods for querying account state.
 */
public class AccountGeneral {
	public static boolean hasSyncAccount(Context context) {
		AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.brimevo.light.sync.ACCOUNT");
        return accounts.length > 0;
    }
}
