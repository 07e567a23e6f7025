/*
 * Stand-in for Google Play services' Status (not served): a status code (f() = getStatusCode) and,
 * when the user can resolve it, the intent that opens the resolution.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;

public class Status {
    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int f() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }
}
