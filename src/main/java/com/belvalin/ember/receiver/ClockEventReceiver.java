package com.belvalin.ember.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ClockEventReceiver {

    private Context context;
    private boolean inCall = false;

    private TelephonyManager telephonyManager;
    private CallStateListener callListener;

    public ClockEventReceiver(Context context) {
        this.context = context;
    }
    
    private int actionCode(String action) {
        int actionCode = -1;
        switch (action) {
            case "android.intent.action.SCREEN_ON":
                actionCode = 3;
                break;
            case "android.intent.action.notification_normal.refresh":
                actionCode = 2;
                break;
            case "android.intent.action.notification_scalable.refresh":
                actionCode = 1;
                break;
            case "android.intent.action.TIME_TICK":
                actionCode = 4;
                break;
            case "android.intent.action.notification.forestswitch":
                break;
            case "com.android.deskclock.ALARM_ALERT":
                actionCode = 5;
                break;
            case "com.intent.action_fourtwo_clock_textsize":
                actionCode = 30;
                break;
            case "com.intent.action_remove_clock_zero":
                actionCode = 31;
                break;
            case "mobi.infolife.ezweather.update.weather.action":
                actionCode = 32;
                break;
            case "update.view.change.config.date.action":
                actionCode = 34;
                break;
            case "android.intent.action.notification_newremind":
                actionCode = 33;
                break;
            case "android.intent.action.TIME_SET":
                actionCode = 35;
                break;
            case "com.android.alarmclock.ALARM_ALERT":
                actionCode = 6;
                break;
            case "com.lge.clock.alarmclock.ALARM_ALERT":
                actionCode = 7;
                break;
            case "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT":
                actionCode = 8;
                break;
            case "com.htc.android.worldclock.ALARM_ALERT":
                actionCode = 9;
                break;
            case "com.htc.worldclock.ALARM_ALERT":
                actionCode = 10;
                break;
            case "com.lenovomobile.deskclock.ALARM_ALERT":
                actionCode = 11;
                break;
            case "com.cn.google.AlertClock.ALARM_ALERT":
                actionCode = 12;
                break;
            case "com.htc.android.worldclock.intent.action.ALARM_ALERT":
                actionCode = 13;
                break;
            case "com.lenovo.deskclock.ALARM_ALERT":
                actionCode = 14;
                break;
            case "com.oppo.alarmclock.alarmclock.ALARM_ALERT":
                actionCode = 15;
                break;
            case "com.zdworks.android.zdclock.ACTION_ALARM_ALERT":
                actionCode = 16;
                break;
            case "com.Android.deskclock.ALARM_DONE":
                actionCode = 17;
                break;


            case "com.android.alarmclock.ALARM_DONE":
                actionCode = 18;
                break;
            case "com.lge.clock.alarmclock.ALARM_DONE":
                actionCode = 19;
                break;
            case "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE":
                actionCode = 20;
                break;
            case "com.htc.android.worldclock.ALARM_DONE":
                actionCode = 21;
                break;
            case "com.htc.worldclock.ALARM_DONE":
                actionCode = 22;
                break;
            case "com.cn.google.AlertClock.ALARM_DONE":
                actionCode = 23;
                break;
            case "com.htc.android.worldclock.intent.action.ALARM_DONE":
                actionCode = 24;
                break;
            case "com.lenovomobile.deskclock.ALARM_DONE":
                actionCode = 25;
                break;
            case "com.lenovo.deskclock.ALARM_DONE":
                actionCode = 26;
                break;
            case "com.oppo.alarmclock.alarmclock.ALARM_DONE":
                actionCode = 27;
                break;
            case "com.android.alarmclock.alarm_killed":
                actionCode = 28;
                break;
            case "com.android.deskclock.ALARM_DONE":
                actionCode = 29;
                break;
            default:
                break;
        }
        return actionCode;
    }

    private void dispatchCode(int code) {
        switch (code) {
            case 3:
                onScreenOn();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                inCall = true;
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                inCall = false;
                break;
            default:
                break;
        }
    }

    private void onScreenOn() {
        // Do nothing
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            dispatchCode(actionCode(intent.getAction()));
        }
    };

    public void startReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        //闹钟
        filter.addAction("com.android.deskclock.ALARM_ALERT");
        filter.addAction("com.android.deskclock.ALARM_DONE");
        filter.addAction(Intent.ACTION_TIME_TICK);

        filter.addAction("android.intent.action.notification.forestswitch");
        filter.addAction("android.intent.action.notification_scalable.refresh");
        filter.addAction("android.intent.action.notification_normal.refresh");
        filter.addAction("com.intent.action_fourtwo_clock_textsize");
        filter.addAction("com.intent.action_remove_clock_zero");
        //天气预报
        filter.addAction("mobi.infolife.ezweather.update.weather.action");

        filter.addAction("update.view.change.config.date.action");

        filter.addAction("android.intent.action.notification_newremind");

        filter.addAction(Intent.ACTION_TIME_CHANGED);

        //com.android.alarm闹钟
        filter.addAction("com.android.alarmclock.ALARM_ALERT");

        //lg闹钟
        filter.addAction("com.lge.clock.alarmclock.ALARM_ALERT");

        //com.samsung.sec.android.clockpackage的闹钟
        filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");

        filter.addAction("com.htc.android.worldclock.ALARM_ALERT");
        filter.addAction("com.htc.worldclock.ALARM_ALERT");
        filter.addAction("com.lenovomobile.deskclock.ALARM_ALERT");
        filter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
        filter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");
        filter.addAction("com.htc.android.worldclock.intent.action.ALARM_ALERT");

        filter.addAction("com.zdworks.android.zdclock.ACTION_ALARM_ALERT");
        filter.addAction("com.lenovo.deskclock.ALARM_ALERT");

        filter.addAction("com.Android.deskclock.ALARM_DONE");

        //com.android.alarm闹钟
        filter.addAction("com.android.alarmclock.ALARM_DONE");

        //lg闹钟
        filter.addAction("com.lge.clock.alarmclock.ALARM_DONE");

        //com.samsung.sec.android.clockpackage的闹钟
        filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_DONE");

        filter.addAction("com.htc.android.worldclock.ALARM_DONE");
        filter.addAction("com.htc.worldclock.ALARM_DONE");
        filter.addAction("com.lenovomobile.deskclock.ALARM_DONE");
        filter.addAction("com.cn.google.AlertClock.ALARM_DONE");
        filter.addAction("com.htc.android.worldclock.intent.action.ALARM_DONE");
        filter.addAction("com.lenovo.deskclock.ALARM_DONE");
        filter.addAction("com.android.alarmclock.alarm_killed");
        filter.addAction("com.oppo.alarmclock.alarmclock.ALARM_DONE");

        context.registerReceiver(receiver, filter);
        
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            callListener = new CallStateListener();
            telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("", "### BroadcastReceiverController startReceiver ");
    }

    public void stopReceiver() {
        context.unregisterReceiver(receiver);
        try {
            if (telephonyManager != null) {
                telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                inCall = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inCall = false;
                    }
                }, 10000);
            }
        }
    }
}
