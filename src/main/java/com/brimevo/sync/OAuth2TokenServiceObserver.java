/*
 * Callbacks through which the token service reports each sign-in step; LoginActivity implements
 * them and starts the next step from each one.
 */
package com.brimevo.sync;

import java.util.ArrayList;

public interface OAuth2TokenServiceObserver {

    public void onAccountsLoaded(ArrayList accounts);

    public void onAccountsLoadFailed();

    public void onAuthCodeReceived(String authCode);

    public void onTokenRequestFailed();

    public void onRefreshTokenReceived(String refreshToken);

    public void onLoginSucceeded();

    public void onSignInFailed();
}
