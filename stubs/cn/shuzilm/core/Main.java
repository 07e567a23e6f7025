/*
 * Stand-in for the Shuzilm device-fingerprint SDK's cn.shuzilm.core.Main (not served): go() starts
 * the SDK with the app's channel and campaign strings; with no Shuzilm server here they are written
 * to logcat.
 */
package cn.shuzilm.core;

import android.content.Context;
import android.util.Log;

public class Main {

    public static void go(Context context, String channelInfo, String campaignInfo) {
        Log.i("Shuzilm", "started: channel " + channelInfo + ", campaign " + campaignInfo);
    }
}
