// Stand-in for Facebook Audience Network com.facebook.ads.Ad (not served): plain stand-in, the
// common type of the ads handed to AdListener.
package com.facebook.ads;

public interface Ad {
}
