// Stand-in for the Facebook SDK com.facebook.FacebookException (not served): plain stand-in, the
// error type of FacebookCallback.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
