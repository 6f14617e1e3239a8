// Stand-in for the Facebook SDK (sign-in service that cannot be had here), not the real SDK.
// No UI and no network: see LoginManager for how an account is chosen.
package com.facebook;

/**
 * The signed-in account. The current token is set by a successful sign-in and stays until
 * LoginManager.logOut().
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    private final String name;

    public AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
