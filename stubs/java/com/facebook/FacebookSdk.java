// Stand-in for the Facebook SDK (sign-in service that cannot be had here), not the real SDK.
// No UI and no network: see LoginManager for how an account is chosen.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
