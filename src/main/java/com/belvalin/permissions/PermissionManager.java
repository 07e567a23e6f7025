/*
 * Keeps one process-wide instance that holds a single callback. request stores the callback and
 * launches PermissionActivity, which later calls dispatchResult to deliver the outcome. Each
 * request replaces the previous callback, so results go to whichever callback was set last.
 */
package com.belvalin.permissions;

import android.app.Activity;

public class PermissionManager {
    public static final String REQUEST_PERMISSION = "request_permission";
    public static final String REQUEST_CODE = "request_code";
    private static PermissionManager instance = null;
    private PermissionCallback callback;
    /**
     * Created lazily on the first call.
     */
    public static PermissionManager getInstance(){
        if(instance == null){
            instance = new PermissionManager();
        }
        return instance;
    }
    public void dispatchResult(int requestCode, String[] permissions, int[] grantResults){
        // Before any request, or after clearCallback, results are dropped.
        if(callback != null){
            callback.onRequestPermissionsResults(requestCode, permissions, grantResults);
        }
    }
    public void request(Activity context, String[] permissions, int requestCode, PermissionCallback callback){
        this.callback = callback;
        PermissionActivity.launch(context, permissions, requestCode);
    }
    public void clearCallback(){
        callback = null;
    }
}
