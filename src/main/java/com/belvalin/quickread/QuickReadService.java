/*
 * Keeps the quick read notification up as a foreground notice while the service runs, and holds a
 * screen on/off receiver for the service's lifetime. onCreate looks up startForeground and
 * stopForeground by reflection, falling back to setForeground, and the post and cancel helpers
 * route through whichever was found. Both start callbacks re-post the notice, and START_STICKY
 * asks the system to recreate the service after it is killed. onDestroy unregisters the receiver,
 * removes the notice and destroys the QuickReadManager.
 */
package com.belvalin.quickread;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.belvalin.quickread.receiver.ScreenReceiver;

import java.lang.reflect.Method;

public class QuickReadService extends Service {
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;

    /**
     * Parameter type lists handed to getMethod to pick the matching overloads.
     */
    private static final Class[] booleanParamTypes =  new Class[] {boolean.class};
    private static final Class[] startForegroundParamTypes = new Class[] {int.class, Notification.class};
    private static final Class[] stopForegroundParamTypes = new Class[] {boolean.class};

    /**
     * Argument arrays reused on every reflective call instead of allocating new ones.
     */
    private Object[] booleanArgs = new Object[1];
    private Object[] startArgs = new Object[2];
    private Object[] stopArgs = new Object[1];

    /**
     * Screen on/off can only be received by a registered receiver; it lives as long as this
     * service.
     */
    private ScreenReceiver screenReceiver = new ScreenReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the quick read notification as the foreground notice.
     */
    void showForegroundNotice() {
        Notification notice = QuickReadManager.getInstance().createNotification();
        // The same id is cancelled in onDestroy, so the two have to stay equal.
        postNotification(286361702, notice);
    }

    void cancelNotification(int id) {
        if (stopForegroundMethod != null) {
            // stopForeground(true) also removes the notification, so this path needs no explicit
            // cancel.
            stopArgs[0] = Boolean.TRUE;
            invokeMethod(stopForegroundMethod, stopArgs);
        } else {
            QuickReadManager.getInstance().getNotificationManager().cancel(id);
            booleanArgs[0] = Boolean.FALSE;
            invokeMethod(setForegroundMethod, booleanArgs);
        }
    }

    /**
     * Handler for Service.startForeground() command, with backward compatibility.
     */
    void postNotification(int id, Notification notice) {
        // startForeground posts the notice itself; the fallback marks the service foreground and
        // then posts through the notification manager.
        if (startForegroundMethod != null) {
            startArgs[0] = id;
            startArgs[1] = notice;
            invokeMethod(startForegroundMethod, startArgs);
        } else {
            booleanArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, booleanArgs);
            QuickReadManager.getInstance().getNotificationManager().notify(id, notice);
        }
    }

    /**
     * Helper to invoke new methods which may not be available on older versions of Android
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            // Failures are only logged, so a failed call leaves the service without foreground
            // state and raises no error.
            method.invoke(this, args);
        } catch (Exception e) {
            Log.w("QuickReadService", "Unable to invoke method", e);
        }
    }

    /**
     * If the methods Service.startForeground() and Service.stopForeground() exist, use them,
     * otherwise resort to using Service.setForeground().
     */
    @Override
    public void onCreate() {
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        try {
            // Looked up as a pair in one try: if either is missing both are nulled, so the helpers
            // never mix the new and old calls.
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundParamTypes);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParamTypes);
        } catch (NoSuchMethodException ex) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
            try {
                setForegroundMethod = getClass().getMethod("setForeground", booleanParamTypes);
            } catch (NoSuchMethodException ex2) {
                // Without either call the service cannot become foreground, so creation fails.
                throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        cancelNotification(286361702);
        QuickReadManager.getInstance().destroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Called by platforms that predate onStartCommand; since onStartCommand is overridden, it
        // no longer reaches this method, so the notice is not posted twice.
        showForegroundNotice();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotice();
        return Service.START_STICKY;
    }
}
