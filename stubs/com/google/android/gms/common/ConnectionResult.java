/*
 * Stand-in for Google Play services' ConnectionResult (not served): the result codes of checking
 * for the services, and the type a failed connection reports.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
