// Stand-in for the Facebook SDK (sign-in service that cannot be had here), not the real SDK.
// No UI and no network: see LoginManager for how an account is chosen.
package com.facebook;

import android.content.Intent;

/**
 * Sign-in results are delivered by LoginManager directly, so nothing arrives here.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
