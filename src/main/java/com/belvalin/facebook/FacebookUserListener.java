package com.belvalin.facebook;

import com.belvalin.beans.User;

/**
 * Result of a Facebook sign-in: code 200 with the signed-in user, any other code with a null user.
 */
public interface FacebookUserListener {
    /**
     * Check code before using user, which is null unless code is 200.
     */
    void onUserResult(int code, String msg, User user);
}
