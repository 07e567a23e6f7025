/*
 * Reads the current time on its own thread once a second and posts month, day, hour and minute as
 * two-digit strings to a LockScreenActivity on the UI thread. It holds the activity only weakly.
 * After stop, getActivity returns null, so no further update is delivered.
 */
package com.belvalin.push.lockscreen;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class LockScreenClock implements Runnable {

    private Calendar calendar;

    private String monthText;
    private String dayText;
    private String hourText;
    private String minuteText;
    private WeakReference activityRef;
    /**
     * Volatile, because cancel is called on the UI thread while run loops on the worker thread.
     */
    private volatile boolean running = true;

    public LockScreenClock(LockScreenActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Runs on the UI thread and reads the calendar the worker last stored. Calendar months start
     * at 0, hence the +1: March gives 2 + 1, which becomes "03".
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            monthText = formatTwoDigits(calendar.get(Calendar.MONTH) + 1);
            dayText = formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
            hourText = formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY));
            minuteText = formatTwoDigits(calendar.get(Calendar.MINUTE));

            LockScreenActivity activity = getActivity();

            if (activity != null) {
                activity.setTime(monthText, dayText, hourText, minuteText);
            }
        }
    };

    /**
     * Pads to two digits: for example, 7 becomes "07".
     */
    private String formatTwoDigits(Object object) {
        return String.format("%02d", object);
    }

    private void postUpdate() {
        LockScreenActivity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(updateTask);
        }
    }

    private LockScreenActivity getActivity() {
        return activityRef == null ? null : (LockScreenActivity) activityRef.get();
    }

    public void stop() {
        cancel();
        activityRef = null;
    }

    public void cancel() {
        running = false;
    }

    /**
     * The first update is posted at once, then one more each second until running is false. An
     * interrupt is printed and the loop continues.
     */
    @Override
    public void run() {
        calendar = Calendar.getInstance();

        postUpdate();

        while (running) {

            try {
                Thread.sleep(1000);

                // Time is read from the clock again on every tick.
                calendar = Calendar.getInstance();

                postUpdate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
