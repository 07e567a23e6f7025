// Stand-in for the Facebook SDK com.facebook.FacebookCallback (not served): plain stand-in, the
// result callback of sign-in and share.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
