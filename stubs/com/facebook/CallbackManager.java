// Stand-in for the Facebook SDK com.facebook.CallbackManager (not served): plain stand-in. The
// stand-in sign-in and share answer without starting an activity, so no activity result is ever
// theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always returns false, unlike the SDK, which handles its own request
                    // codes.
                    return false;
                }
            };
        }
    }
}
