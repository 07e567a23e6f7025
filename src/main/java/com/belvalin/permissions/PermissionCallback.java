/*
 * Receives the request code and the same arrays the system returned for a request made through
 * PermissionManager.
 */
package com.belvalin.permissions;

public interface PermissionCallback {
    void onRequestPermissionsResults(int requestCode, String permissions[], int[] grantResults);
}
