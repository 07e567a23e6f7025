/*
 * Stand-in for Flurry's FlurryAgentListener (not served): told when a Flurry session has started.
 */
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
