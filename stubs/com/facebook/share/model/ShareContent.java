// Stand-in for the Facebook SDK com.facebook.share.model.ShareContent (not served): plain
// stand-in, the common type of what ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
