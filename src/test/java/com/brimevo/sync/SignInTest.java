/*
 * Binds the app's account authenticator service and calls it through its binder interface on a
 * worker thread, collecting each answer in an Answer bundle. Most tests point the app at a local
 * SignInServer through the brimevo.signin.url system property and open LoginActivity from the
 * intent that addAccount returns. They then act for the person at the web view: signIn posts the
 * form, copies the returned cookie into CookieManager and fires the web view client's callbacks.
 * The assertions read the activity result, the accounts and tokens in AccountManager, and the
 * tokens that getAuthToken trades for.
 */
package com.brimevo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brimevo.light.AppTestCase;

import org.chromium.chrome.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import servers.SignInServer;

/**
 * Signing in through the account authenticator that the manifest registers, its sign-in screen
 * and the sign-in server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestCase {
    /**
     * Account type used for every authenticator call and every account lookup in these tests.
     */
    private static final String TYPE = "com.brimevo.light.sync.ACCOUNT";
    private static final String SYNC = "https://www.googleapis.com/auth/chromesync";
    /**
     * Set afresh before each test by bindAuthenticator.
     */
    private IAccountAuthenticator authenticator;

    /** What the authenticator answers through its response. */
    static final class Answer extends IAccountAuthenticatorResponse.Stub {
        /**
         * Volatile because the answer is written on the thread that runs the call and read on the
         * test thread.
         */
        volatile Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        }
    }

    @Before
    public void bindAuthenticator() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // A one-element array lets the anonymous connection hand the binder back to this method.
        final IBinder[] bound = new IBinder[1];
        // The authenticator action is limited to this app's package, so only its own authenticator
        // service matches.
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Binding finishes asynchronously; the binder is read only after waitFor sees it
        // delivered.
        waitFor(() -> bound[0] != null);
        authenticator = IAccountAuthenticator.Stub.asInterface(bound[0]);
    }

    /** Calls the authenticator as the system would, off the UI thread. */
    private Bundle call(AuthenticatorCall call) throws Exception {
        final Answer answer = new Answer();
        Executors.newSingleThreadExecutor().submit((Callable<Void>) () -> {
            call.run(answer);
            return null;
        }).get();
        return answer.result;
    }

    interface AuthenticatorCall {
        void run(Answer answer) throws Exception;
    }

    /** Starts the sign-in screen that the intent names. */
    private LoginActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, so its web view has already
        // been given its first page.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Acts for the person at the web view: signs in on the server and lets the continue page load. */
    private static void signIn(LoginActivity login, SignInServer server, String account) throws Exception {
        // The address the sign-in redirects to; the same address is the cookie's URL and the page
        // reported as finished.
        String continueUrl = server.url() + "/intl/en/chrome/blank.html?source=0";
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/ServiceLogin?continue="
                + URLEncoder.encode(continueUrl, "UTF-8")).openConnection();
        // Redirects are not followed so the 302 and its Set-Cookie header can be read here.
        post.setInstanceFollowRedirects(false);
        // Enabling output makes the request a POST carrying the form below.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Form-encoded, so an @ in the name is sent as %40.
            out.write(("Email=" + URLEncoder.encode(account, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        CookieManager.getInstance().setCookie(continueUrl, post.getHeaderField("Set-Cookie"));
        WebView webView = (WebView) login.findViewById(R.id.webView);
        // false means the web view client lets the continue page load in the web view instead of
        // taking it over.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, continueUrl));
        finishLoading(login, continueUrl);
    }

    private static void finishLoading(LoginActivity login, String url) {
        WebView webView = (WebView) login.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private Intent addAccountIntent() throws Exception {
        // Null token type and features; the answer must hold an intent aimed at LoginActivity,
        // which the tests then open.
        Bundle result = call(answer -> authenticator.addAccount(answer, TYPE, null, null, new Bundle()));
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Asks the server whether it accepts an access token: GET /userinfo with a Bearer header,
     * returning the account field of the JSON reply on 200 and null on any other status; the \A
     * delimiter makes Scanner read the whole body as one token.
     */
    private static String accept(SignInServer server, String accessToken) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(server.url() + "/userinfo").openConnection();
        get.setRequestProperty("Authorization", "Bearer " + accessToken);
        return get.getResponseCode() == 200 ? new org.json.JSONObject(new java.util.Scanner(get.getInputStream()).useDelimiter("\\A").next()).getString("account") : null;
    }

    @Test
    public void addingAnAccountSignsInAndStoresTheRefreshToken() throws Exception {
        try (SignInServer server = new SignInServer("first@example.com")) {
            // Set before the activity opens so the app talks to this server.
            System.setProperty("brimevo.signin.url", server.url());
            LoginActivity login = open(addAccountIntent());
            // The first page loaded is the server's login form with service=android and a continue
            // parameter.
            assertTrue(shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl()
                    .startsWith(server.url() + "/ServiceLogin?service=android&continue="));
            signIn(login, server, "first@example.com");
            waitFor(login::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            Intent result = shadowOf(login).getResultIntent();
            assertEquals("first@example.com", result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            assertEquals(TYPE, result.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
            AccountManager accounts = AccountManager.get(app);
            Account account = accounts.getAccountsByType(TYPE)[0];
            assertEquals("first@example.com", account.name);
            // The token in the result intent is the one stored under the "refresh_token" token
            // type.
            assertEquals(result.getStringExtra(AccountManager.KEY_AUTHTOKEN), accounts.peekAuthToken(account, "refresh_token"));
            assertTrue(AccountGeneral.hasSyncAccount(app));
        }
    }

    @Test
    public void aNamedAccountIsTheOneAdded() throws Exception {
        try (SignInServer server = new SignInServer("first@example.com", "second@example.com")) {
            System.setProperty("brimevo.signin.url", server.url());
            // The name given in ACCOUNT_NAME is appended, URL-encoded, as an Email parameter of
            // the login address.
            LoginActivity login = open(addAccountIntent().putExtra("ACCOUNT_NAME", "second@example.com"));
            assertTrue(shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&Email=second%40example.com"));
            // The form posts the first name, yet the account stored is the one named in the
            // intent.
            signIn(login, server, "first@example.com");
            waitFor(login::isFinishing);
            assertEquals("second@example.com", AccountManager.get(app).getAccountsByType(TYPE)[0].name);

            // A name the server was not given ends the sign-in with RESULT_CANCELED.
            login = open(addAccountIntent().putExtra("ACCOUNT_NAME", "third@example.com"));
            signIn(login, server, "first@example.com");
            waitFor(login::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

            login = open(addAccountIntent());
            // An empty account list handed to the activity cancels it with the invalid-response
            // code.
            login.onAccountsLoaded(new ArrayList());
            assertCancelled(login);
        }
    }

    @Test
    public void getAuthTokenTradesTheRefreshTokenOrAsksToSignIn() throws Exception {
        try (SignInServer server = new SignInServer("first@example.com")) {
            System.setProperty("brimevo.signin.url", server.url());
            LoginActivity login = open(addAccountIntent());
            signIn(login, server, "first@example.com");
            waitFor(login::isFinishing);
            Account account = AccountManager.get(app).getAccountsByType(TYPE)[0];

            // The SYNC token is an access token that the server maps back to the signed-in
            // account.
            Bundle token = call(answer -> authenticator.getAuthToken(answer, account, SYNC, new Bundle()));
            assertEquals("first@example.com", token.getString(AccountManager.KEY_ACCOUNT_NAME));
            assertEquals("first@example.com", accept(server, token.getString(AccountManager.KEY_AUTHTOKEN)));
            String refresh = AccountManager.get(app).peekAuthToken(account, "refresh_token");
            // Asking for the "refresh_token" type returns the stored refresh token itself.
            assertEquals(refresh, call(answer -> authenticator.getAuthToken(answer, account, "refresh_token", new Bundle()))
                    .getString(AccountManager.KEY_AUTHTOKEN));
            // No logged message may contain the refresh token.
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg.contains(refresh));
            }

            Account stranger = new Account("nobody@example.com", TYPE);
            // With no password or stored token for this account, getAuthToken answers with a
            // sign-in intent carrying the account name and the requested scope.
            AccountManager.get(app).addAccountExplicitly(stranger, null, null);
            Bundle asked = call(answer -> authenticator.getAuthToken(answer, stranger, SYNC, new Bundle()));
            Intent intent = asked.getParcelable(AccountManager.KEY_INTENT);
            assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("nobody@example.com", intent.getStringExtra("ACCOUNT_NAME"));
            assertEquals(SYNC, intent.getStringExtra("TOKEN_SCOPE"));
        }
    }

    /**
     * The error extra defaults to 0, so a result intent without it fails the check.
     */
    private static void assertCancelled(LoginActivity login) {
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(AccountManager.ERROR_CODE_INVALID_RESPONSE,
                shadowOf(login).getResultIntent().getIntExtra(AccountManager.KEY_ERROR_CODE, 0));
    }

    /**
     * Minimal request for onReceivedError: only the URL and main-frame flag vary; it is a GET with
     * no redirect, gesture or headers.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new java.util.HashMap<>();
            }
        };
    }

    @Test
    public void aRefusedCookieBackOrAPageErrorCancelTheSignIn() throws Exception {
        try (SignInServer server = new SignInServer("first@example.com")) {
            System.setProperty("brimevo.signin.url", server.url());
            LoginActivity login = open(addAccountIntent());
            String continueUrl = server.url() + "/intl/en/chrome/blank.html?source=0";
            // A cookie the server never issued: finishing the continue page with it cancels the
            // sign-in.
            CookieManager.getInstance().setCookie(continueUrl, "SID=forged");
            finishLoading(login, continueUrl);
            waitFor(login::isFinishing);
            assertCancelled(login);

            login = open(addAccountIntent());
            // A back press also cancels.
            login.onBackPressed();
            assertCancelled(login);

            login = open(addAccountIntent());
            WebView webView = (WebView) login.findViewById(R.id.webView);
            WebResourceError error = new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
                }

                @Override
                public CharSequence getDescription() {
                    return "not found";
                }
            };
            // An error on a subresource, not the main frame, leaves the activity running; the same
            // error on the main frame cancels it.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, request(server.url() + "/favicon.ico", false), error);
            assertFalse(login.isFinishing());
            shadowOf(webView).getWebViewClient().onReceivedError(webView, request(continueUrl, true), error);
            assertCancelled(login);

            login = open(addAccountIntent());
            webView = (WebView) login.findViewById(R.id.webView);
            // A mailto link is taken over by the client and passed as the data of a newly started
            // activity, while the sign-in stays open.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
            assertEquals("mailto:help@example.com", shadowOf(login).getNextStartedActivity().getDataString());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void theAuthenticatorsOtherCallsAnswerAsWritten() throws Exception {
        // These calls need no server or stored account: they check the label for each scope, that
        // the service_uca feature is reported absent and that removal is allowed; each getBoolean
        // default is the opposite of the expected value, so a missing key fails.
        assertEquals("Full access to an examplebrowsersync server",
                call(answer -> authenticator.getAuthTokenLabel(answer, SYNC)).getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
        assertEquals("OAuthLogin", call(answer -> authenticator.getAuthTokenLabel(answer,
                "https://www.google.com/accounts/OAuthLogin")).getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
        assertEquals("Access to user info", call(answer -> authenticator.getAuthTokenLabel(answer,
                "https://www.googleapis.com/auth/userinfo.profile")).getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
        Account account = new Account("first@example.com", TYPE);
        assertFalse(call(answer -> authenticator.hasFeatures(answer, account, new String[]{"service_uca"}))
                .getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true));
        assertTrue(call(answer -> authenticator.getAccountRemovalAllowed(answer, account))
                .getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false));
    }
}
