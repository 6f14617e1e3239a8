// Stand-in for the Facebook SDK (sign-in service that cannot be had here), not the real SDK.
// No UI and no network: see LoginManager for how an account is chosen.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Signing in uses the account set by setAccountForTest(id, name), or else the system properties
 * facebook.id and facebook.name. The result is posted to the main looper: with an account, its
 * token becomes current and onSuccess is called; with none, onCancel is called.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private static String testId;
    private static String testName;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** A test's own account; (null, null) goes back to the system properties. */
    public static synchronized void setAccountForTest(String id, String name) {
        testId = id;
        testName = name;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        String id;
        String name;
        synchronized (LoginManager.class) {
            id = testId;
            name = testName;
        }
        if (id == null) {
            id = System.getProperty("facebook.id");
            name = System.getProperty("facebook.name");
        }
        final String accountId = (id == null || id.isEmpty()) ? null : id;
        final String accountName = name == null ? "" : name;
        final FacebookCallback<LoginResult> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accountId == null) {
                    if (cb != null) {
                        cb.onCancel();
                    }
                    return;
                }
                AccessToken token = new AccessToken(accountId, accountName);
                AccessToken.setCurrentAccessToken(token);
                if (cb != null) {
                    cb.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
