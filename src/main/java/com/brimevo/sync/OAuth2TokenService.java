package com.brimevo.sync;

import android.os.AsyncTask;

import com.calvotor.common_lib.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The sign-in server's token calls. With the session cookie of a sign-in it lists the session's
 * accounts and gets an auth code for one of them; the auth code buys a refresh token for a scope,
 * and a refresh token buys access tokens. Requests go to the sign-in host that LoginActivity
 * names: GET /ListAccounts and /AuthCode?index= with the cookie, POST /Token with a form. Every
 * answer is a JSON object; a refused request answers 401 or 403.
 */
public class OAuth2TokenService {
    private final ArrayList<OAuth2TokenServiceObserver> observers = new ArrayList<>();

    static String host() {
        return System.getProperty("brimevo.signin.url", "https://sign.examplebrowser.example");
    }

    public void addObserver(OAuth2TokenServiceObserver observer) {
        observers.add(observer);
    }

    /** A failed request: its HTTP status, or 0 when no answer came. */
    private static final class RequestFailed extends Exception {
        final int status;

        RequestFailed(int status) {
            this.status = status;
        }
    }

    private static JSONObject request(String path, String cookie, String form) throws RequestFailed {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(host() + path).openConnection();
            if (cookie != null) connection.setRequestProperty("Cookie", cookie);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RequestFailed(connection.getResponseCode());
            }
            return new JSONObject(Utils.readStream(connection.getInputStream()));
        } catch (RequestFailed failed) {
            throw failed;
        } catch (Exception e) {
            throw new RequestFailed(0);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** A request off the UI thread whose outcome reaches the observers on it. */
    private abstract class Call extends AsyncTask<Void, Void, Object> {
        abstract Object request() throws Exception;

        abstract void succeeded(OAuth2TokenServiceObserver observer, Object result);

        abstract void failed(OAuth2TokenServiceObserver observer, int status);

        @Override
        protected Object doInBackground(Void... params) {
            try {
                return request();
            } catch (RequestFailed failed) {
                return failed;
            } catch (Exception e) {
                return new RequestFailed(0);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            for (OAuth2TokenServiceObserver observer : new ArrayList<>(observers)) {
                if (result instanceof RequestFailed) failed(observer, ((RequestFailed) result).status);
                else succeeded(observer, result);
            }
        }

        void start() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** The accounts of the signed-in session: onAccountsLoaded, or onAccountsLoadFailed. */
    public void loadAccounts(final String cookie) {
        new Call() {
            @Override
            Object request() throws Exception {
                JSONArray names = OAuth2TokenService.request("/ListAccounts", cookie, null).getJSONArray("accounts");
                ArrayList<String> accounts = new ArrayList<>();
                for (int i = 0; i < names.length(); i++) accounts.add(names.getString(i));
                return accounts;
            }

            @Override
            void succeeded(OAuth2TokenServiceObserver observer, Object accounts) {
                observer.onAccountsLoaded((ArrayList) accounts);
            }

            @Override
            void failed(OAuth2TokenServiceObserver observer, int status) {
                observer.onAccountsLoadFailed();
            }
        }.start();
    }

    /**
     * An auth code for the session's account at the index: onAuthCodeReceived; onSignInFailed
     * when the server refuses the session, onTokenRequestFailed otherwise.
     */
    public void requestAuthCode(final String cookie, final int accountIndex) {
        new Call() {
            @Override
            Object request() throws Exception {
                return OAuth2TokenService.request("/AuthCode?index=" + accountIndex, cookie, null).getString("code");
            }

            @Override
            void succeeded(OAuth2TokenServiceObserver observer, Object code) {
                observer.onAuthCodeReceived((String) code);
            }

            @Override
            void failed(OAuth2TokenServiceObserver observer, int status) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                    observer.onSignInFailed();
                } else {
                    observer.onTokenRequestFailed();
                }
            }
        }.start();
    }

    /** A refresh token for the scope: onRefreshTokenReceived then onLoginSucceeded. */
    public void requestRefreshToken(final String authCode, final String scope) {
        new Call() {
            @Override
            Object request() throws Exception {
                return OAuth2TokenService.request("/Token", null, "grant_type=authorization_code&code=" + encode(authCode)
                        + "&scope=" + encode(scope)).getString("refresh_token");
            }

            @Override
            void succeeded(OAuth2TokenServiceObserver observer, Object refreshToken) {
                observer.onRefreshTokenReceived((String) refreshToken);
                observer.onLoginSucceeded();
            }

            @Override
            void failed(OAuth2TokenServiceObserver observer, int status) {
                observer.onTokenRequestFailed();
            }
        }.start();
    }

    /**
     * An access token for the scope, on the calling thread; null when the server refuses the
     * refresh token or can't be reached.
     */
    public static String getAccessToken(String scope, String refreshToken) {
        try {
            return request("/Token", null, "grant_type=refresh_token&refresh_token=" + encode(refreshToken)
                    + "&scope=" + encode(scope)).getString("access_token");
        } catch (Exception e) {
            return null;
        }
    }
}
