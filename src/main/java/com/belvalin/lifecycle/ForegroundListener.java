/*
 * Callbacks BackgroundTracker invokes when the app enters or leaves the foreground.
 */
package com.belvalin.lifecycle;

public interface ForegroundListener {

    public void onForeground();

    public void onBackground();

}
