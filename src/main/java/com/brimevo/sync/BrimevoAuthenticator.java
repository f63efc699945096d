/*
 * Answers the account framework's requests for the sync account type. Adding an account returns an
 * intent that opens the login activity, and so does any token request that can't be met. Both
 * intents carry the framework's response object, so the activity can report its result back.
 * Tokens are read from the account manager's cache, and a missing access token is fetched through
 * the token service using the stored refresh token. Removing an account is always allowed.
 */
package com.brimevo.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class BrimevoAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;
    private String tag = "BrimevoAuthenticator";
    public BrimevoAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType, String[] requiredFeatures,
                             Bundle options) {
        // The framework starts this intent. The login activity finishes by setting its result on
        // the response carried here, and that completes the add request.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {
    	Log.d(tag, "confirmCredentials");
    	return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        AccountManager am = AccountManager.get(context);
        // peekAuthToken only reads the account manager's cache and never contacts a server.
        String authToken = am.peekAuthToken(account, authTokenType);
        Log.d(tag, "peekAuthToken returned - " + (TextUtils.isEmpty(authToken) ? "no token" : "a token"));

        // An access scope with nothing cached is traded for a new token using the stored refresh
        // token. A request for the refresh token itself skips this step, so a missing refresh
        // token always leads to the login screen. A missing refresh token or an empty exchange
        // result leads there too.
        if (TextUtils.isEmpty(authToken) && !authTokenType.equals("refresh_token")) {
            String refreshToken = am.peekAuthToken(account, "refresh_token");
            if (!TextUtils.isEmpty(refreshToken)) {
                authToken = OAuth2TokenService.getAccessToken(authTokenType,refreshToken);
            }
        }

        final Bundle result;

        // The result holds either the token or a login intent, never both.
        if (!TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // The login activity reads ACCOUNT_NAME to prefill and match the account, and
            // TOKEN_SCOPE as the scope of the refresh token it requests.
            final Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra("ACCOUNT_NAME", account.name);
            intent.putExtra("TOKEN_SCOPE", authTokenType);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Three known scopes get fixed labels. Any other scope falls back to the scope text plus a
        // suffix, e.g. "abc" gives "abc (Label)".
        final String label;
        if ("https://www.google.com/accounts/OAuthLogin".equals(authTokenType)) {
            label = "OAuthLogin";
        } else if ("https://www.googleapis.com/auth/chromesync".equals(authTokenType)) {
            label = "Full access to an examplebrowsersync server";
        } else if ("https://www.googleapis.com/auth/userinfo.profile".equals(authTokenType)) {
            label = "Access to user info";
        } else {
            label = authTokenType + " (Label)";
        }
        return label;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        // A list that names "service_uca" is answered with false. Any list without it, including
        // an empty one, throws.
        for (String feature: features) {
            if (feature.equals("service_uca")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                return bundle;
            }
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response,
                                           Account account) {
        // No cleanup is done here before the framework removes the account.
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return bundle;
    }
}
