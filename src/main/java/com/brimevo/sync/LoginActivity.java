/*
 * Runs the interactive sign-in. A WebView loads the service's login page, and when the page
 * reaches the blank continue URL, that page's cookie goes to the token service. Each observer
 * callback then starts the next request: the cookie loads the account list, the chosen account's
 * index requests an auth code, and the auth code requests a refresh token, which is stored.
 * onLoginSucceeded writes the refresh token to a matching or new sync account and returns it to
 * the authenticator. Failure callbacks and back-out end the activity with a cancelled result.
 */
package com.brimevo.sync;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.chromium.chrome.R;

public class LoginActivity extends AccountAuthenticatorActivity implements
		OAuth2TokenServiceObserver {

	private WebView webView;
	/**
	 * Kept because both loading accounts and requesting the auth code send it.
	 */
	private String cookie;
	private String refreshToken;
	/**
	 * Set in onAccountsLoaded. This and refreshToken must both be set before onLoginSucceeded does
	 * anything.
	 */
	private String selectedAccountName;
	/**
	 * Null when the authenticator didn't pass a name, for example when adding an account; the
	 * first listed account is then taken.
	 */
	private String accountName;
	/**
	 * Scope of the refresh token to request. A fixed default is used when the intent carries no
	 * TOKEN_SCOPE.
	 */
	private String tokenScope;
	private String loginUrl;
	private AccountManager accountManager;
	private OAuth2TokenService tokenService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		accountManager = AccountManager.get(getBaseContext());
		accountName = getIntent().getStringExtra("ACCOUNT_NAME");
		if (getIntent().hasExtra("TOKEN_SCOPE")) {
			tokenScope = getIntent().getStringExtra("TOKEN_SCOPE");
		} else {
			tokenScope = "https://www.google.com/accounts/OAuthLogin";
		}

		tokenService = new OAuth2TokenService();
		// The activity receives every step of the token exchange, so it is registered before the
		// page can trigger the first request.
		tokenService.addObserver(this);

		final CookieManager cookieManager = CookieManager.getInstance();
		
		final String signUrl = OAuth2TokenService.host();
		
		String lsidCookieVal = "LSID=";		
		cookieManager.setCookie("sign.examplebrowser.example", lsidCookieVal);
		cookieManager.setCookie(".examplebrowser.example", lsidCookieVal);
		cookieManager.setCookie("examplebrowser.example", lsidCookieVal);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load come from the network instead of cached pages.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		try {
			// The login page sends the user here after sign-in, and LoginWebClient watches for
			// this exact URL before it reads the cookie.
			final String continueUrl = signUrl + "/intl/en/chrome/blank.html?source=0";
			String encodedContinueUrl = URLEncoder.encode(continueUrl, "UTF-8");

			LoginWebClient loginWebClient = new LoginWebClient(this);
			loginWebClient.setStartUrl(continueUrl);
			webView.setWebViewClient(loginWebClient);

			loginUrl = signUrl + "/ServiceLogin?service=android&continue="
					+ encodedContinueUrl + "&source=chrome&hl="
					+ Locale.getDefault().getLanguage();
			if (accountName != null) {
				loginUrl = loginUrl + "&Email=" + URLEncoder.encode(accountName, "UTF-8");
			}
			webView.loadUrl(loginUrl);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			returnError();
		}
	}

	/**
	 * Called by LoginWebClient when the continue page finishes. The cookie can be null if none is
	 * set for that URL.
	 */
	public final void onCookieReceived(String cookie) {
		this.cookie = cookie;
		tokenService.loadAccounts(cookie);
	}

	public final void onLoginError() {
		this.returnError();
	}

	@Override
	public final void onAccountsLoaded(ArrayList accounts) {
		// With a requested name, only an exact match counts, and i ends at its position, e.g. a
		// match at index 2 gives requestAuthCode(cookie, 2). Without a name, i stays 0 and the
		// first account is used. An empty list or no match ends with an error.
		if (accounts.size() != 0) {
			int i = 0;
			boolean found = false;
			if (this.accountName != null) {
				for (Object account : accounts) {
					if (((String) account).equals(this.accountName)) {
						this.selectedAccountName = this.accountName;
						found = true;
						break;
					}
					i++;
				}
			} else {
				this.selectedAccountName = (String) accounts.get(0);
				found = true;
			}

			if (found) {
				tokenService.requestAuthCode(this.cookie, i);
			} else {
				this.returnError();
			}
		} else {
			this.returnError();
		}

	}

	@Override
	public final void onAuthCodeReceived(String authCode) {
		// Exchanges the code for a refresh token of the scope chosen in onCreate.
		tokenService.requestRefreshToken(authCode, tokenScope);
	}

	@Override
	public final void onAccountsLoadFailed() {
		this.returnError();
	}

	@Override
	public final void onRefreshTokenReceived(String refreshToken) {
		// Only stored here; onLoginSucceeded writes it to the account later.
		this.refreshToken = refreshToken;
	}

	@Override
	public final void onTokenRequestFailed() {
		this.returnError();
	}

	@Override
	public final void onLoginSucceeded() {
		boolean accountNameFound = false;
		// If either value is still missing, the call returns without finishing the activity.
		if (this.selectedAccountName != null && this.refreshToken != null) {
			String accountType = "com.brimevo.light.sync.ACCOUNT";
			Account[] accounts = accountManager.getAccountsByType(accountType);
			// An account with the same name keeps its place and just gets the new refresh token.
			for (Account account : accounts) {
				if (account.name.equals(this.selectedAccountName)) {
					accountManager.setAuthToken(account, "refresh_token",
							this.refreshToken);
					accountNameFound = true;
					break;
				}
			}
		} else {
			return;
		}

		if (!accountNameFound) {
			Account newAccount = new Account(this.selectedAccountName,
					"com.brimevo.light.sync.ACCOUNT");
			// addAccountExplicitly adds the account without user interaction. The token is saved
			// under type "refresh_token", which getAuthToken reads later.
			accountManager.addAccountExplicitly(newAccount, "XXXX", null);
			accountManager.setAuthToken(newAccount, "refresh_token",
					this.refreshToken);
		}

		final Intent res = new Intent();
		res.putExtra(AccountManager.KEY_ACCOUNT_NAME,
				this.selectedAccountName);
		res.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
				"com.brimevo.light.sync.ACCOUNT");
		// setAccountAuthenticatorResult passes these extras to the authenticator's response when
		// the activity finishes.
		res.putExtra(AccountManager.KEY_AUTHTOKEN, this.refreshToken);
		setAccountAuthenticatorResult(res.getExtras());
		setResult(RESULT_OK, res);
		finish(); 
	}

	@Override
	public final void onSignInFailed() {
		this.returnError();
	}

	/**
	 * Watches the WebView: reaching the start URL means sign-in is done, and main-frame load
	 * errors abort it.
	 */
	private class LoginWebClient extends WebViewClient {
		private LoginActivity activity;
		private String startUrl;

		private LoginWebClient(LoginActivity activity) {
			this.activity = activity;
		}
		
        public final void setStartUrl(String startUrl) {
			this.startUrl = startUrl;
		}

		@Override
        public void onPageFinished(WebView view, String url) {
            // Only an exact match counts, so a continue URL with extra parameters won't trigger
            // the cookie read.
            if (url.equals(this.startUrl)) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                activity.onCookieReceived(cookie);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older form of the callback treats every reported error as a login failure.
            Log.d("LoginActivity", "On receive error: " + description + " : " + failingUrl);
            activity.onLoginError();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.d("LoginActivity", "On receive error" + error.getDescription().toString() + request.getUrl().toString());
            // A failing image or script of the page doesn't stop the sign-in.
            if (request.isForMainFrame()) {
                activity.onLoginError();
            }
        }

        // Pages outside the sign-in domain are handed to an external viewer
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	Uri uri = Uri.parse(url);
        	String domain = uri.getHost(); 
        	boolean overrideUrl;
            // An address without a host, such as mailto:, is outside the domain too.
            if (domain != null && (domain.equals("examplebrowser.example") || domain.endsWith(".examplebrowser.example")
                    || domain.equals(Uri.parse(OAuth2TokenService.host()).getHost()))) {
            	overrideUrl = false;
                // The language is added once, as a query parameter of its own.
                if (!url.equals(this.startUrl) && uri.getQueryParameter("hl") == null) {
                    // Example: a sign-in page "…/page?x=1" is reloaded as "…/page?x=1&hl=en", and
                    // returning true stops the first load. The reloaded URL then has hl, so it
                    // passes through.
                    view.loadUrl(uri.buildUpon().appendQueryParameter("hl", Locale.getDefault().getLanguage()).toString());
                    overrideUrl = true;
                }
            }
            else {
            	overrideUrl = true;
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	view.getContext().startActivity(intent);
            }
            return overrideUrl;
        }
    }

	/**
	 * Sends RESULT_CANCELED with an invalid-response code, delivered to the authenticator's
	 * response through setAccountAuthenticatorResult.
	 */
	private void returnError() {
        final Intent res = new Intent();
        res.putExtra(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
        res.putExtra(AccountManager.KEY_ERROR_MESSAGE, "com.brimevo.light.sync.ACCOUNT");
        setAccountAuthenticatorResult(res.getExtras());
        setResult(RESULT_CANCELED, res);
        finish();
    }
	
	@Override
    public void onBackPressed() {
        // Back walks the WebView history first. Only on the first page does it cancel, with the
        // same error extras as returnError, before the default handling finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
        	final Intent res = new Intent();
            res.putExtra(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
            res.putExtra(AccountManager.KEY_ERROR_MESSAGE, "com.brimevo.light.sync.ACCOUNT");
            setAccountAuthenticatorResult(res.getExtras());
            setResult(RESULT_CANCELED, res);
            super.onBackPressed();
        }
    }
}
