// Stand-in for the Facebook SDK (sign-in service that cannot be had here), not the real SDK.
// No UI and no network: see LoginManager for how an account is chosen.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
