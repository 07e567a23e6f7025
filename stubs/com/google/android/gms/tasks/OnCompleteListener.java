/*
 * Stand-in for Google Play services Tasks' OnCompleteListener (not served): told when a Task
 * finishes, successfully or not.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
