/*
 * Helpers that check, explain and request Android runtime permissions for phone state, storage,
 * location and contacts. Checks query the context directly and treat devices below Android 6.0 as
 * granted. Requests go through PermissionManager, so the given callback receives the result. The
 * needs...Prompt methods combine the live grant state with a flag from PermissionConfig.
 */
package com.belvalin.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.PermissionConfig;
import com.belvalin.dialog.NoticeDialog;

public class PermissionUtils {

    public static NoticeDialog buildConfirmDialog(Context context, String message, View.OnClickListener onClickListener) {
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButtonListener(onClickListener);
        return dialog;
    }

    public static void requestPhonePermissions(Activity context, int requestCode, PermissionCallback listener) {
        // Phone state and both storage permissions go out in one request, so the callback sees all
        // three results under one request code.
        String[] phonePermissions = new String[3];
        phonePermissions[0] = Manifest.permission.READ_PHONE_STATE;
        phonePermissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
        phonePermissions[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionManager.getInstance().request(context, phonePermissions, requestCode, listener);
    }

    public static boolean needsPhonePermissionPrompt(Context context) {
        boolean granted = isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
        boolean prompt = PermissionConfig.getInstance().isPhonePermission();
        // True only when the permission is missing and the config flag is false. For example, not
        // granted with the flag false gives true, while the flag true gives false even without the
        // grant.
        return !granted && !prompt;
    }
    public static boolean hasPhonePermission(){
        // Uses the application instance, so callers need no context of their own.
        Context context = BelvaLinApp.getInstance();
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }
    public static boolean hasContactsPermission(){
        Context context = BelvaLinApp.getInstance();
        return isPermissionGranted(context, Manifest.permission.READ_CONTACTS);
    }
    public static boolean needsLocationPermissionPrompt(Context context) {
        boolean granted = isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean prompt = PermissionConfig.getInstance().isGpsPermission();
        return !granted && !prompt;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install, so the check short-circuits to true and
        // checkSelfPermission is not called there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRationale(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // A null or non-Activity context cannot ask the system, so the method falls back to true.
        if (context != null && context instanceof Activity) {
            return ((Activity) context).shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }




    public static void requestLocationPermissions(Activity context, int requestCode, PermissionCallback listener) {
        String[] permissions = new String[2];
        // Fine and coarse location are requested together under one request code.
        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
        PermissionManager.getInstance().request(context, permissions, requestCode, listener);
    }
    public static void requestContactsPermission(Activity context, int requestCode, PermissionCallback listener) {
        String[] permission = new String[1];
        permission[0] = Manifest.permission.READ_CONTACTS;
        PermissionManager.getInstance().request(context, permission, requestCode, listener);
    }
}
