/*
 * Runs a runtime permission request from a short-lived activity and hands the result to
 * PermissionManager. launch packs the permissions and request code into the intent, onCreate reads
 * them back and asks the system, and onRequestPermissionsResult closes the activity and forwards
 * the outcome to the manager's stored callback.
 */
package com.belvalin.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

public class PermissionActivity extends Activity {
    /**
     * Starts the activity with startActivity, not for a result, so the outcome comes back only
     * through PermissionManager.
     */
    public static final void launch(Activity context, String[] permissions, int requestCode){
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionManager.REQUEST_CODE, requestCode);
        intent.putExtra(PermissionManager.REQUEST_PERMISSION, permissions);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches pass through this window while the system permission dialog is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        int requestCode = getIntent().getIntExtra(PermissionManager.REQUEST_CODE, -1);
        String[] permissions = getIntent().getStringArrayExtra(PermissionManager.REQUEST_PERMISSION);
        // With nothing to ask for, the activity closes at once and no callback is dispatched.
        if(permissions == null || permissions.length == 0){
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        PermissionManager.getInstance().dispatchResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
