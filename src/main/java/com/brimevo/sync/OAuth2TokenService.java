package com.brimevo.sync;

/** WIP skeleton. */
public class OAuth2TokenService {
    public void addObserver(OAuth2TokenServiceObserver observer) {}
    public void loadAccounts(String cookie) {}
    public void requestAuthCode(String cookie, int accountIndex) {}
    public void requestRefreshToken(String authCode, String scope) {}
    public static String getAccessToken(String scope, String refreshToken) { return null; }
}
