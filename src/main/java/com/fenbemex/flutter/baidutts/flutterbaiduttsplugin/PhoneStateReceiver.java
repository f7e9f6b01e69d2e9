/*
 * Relays phone-state and outgoing-call broadcasts to app-specific action names and sends them on
 * to abstract callbacks. The outer receiver rebuilds each incoming intent with "android" in its
 * action replaced by the app's package name, then broadcasts it within this package.
 * registerReceiver sets up a PhoneStateStubReceiver for the rewritten actions; it reads the call
 * state and calls onIdle, onRinging, onOffHook or onOutGoing.
 */
package com.fenbemex.flutter.baidutts.flutterbaiduttsplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Replaces every "android" in the action; with package "com.example.app",
     * "android.intent.action.PHONE_STATE" becomes "com.example.app.intent.action.PHONE_STATE".
     */
    private static String convertAction(Context context, String action) {
        return action.replace("android", context.getPackageName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(intent.getAction())) {
            Intent relayIntent = new Intent();
            relayIntent.setAction(convertAction(context, intent.getAction()));
            // Limiting the relay to this package keeps it inside the app.
            relayIntent.setPackage(context.getPackageName());
            relayIntent.putExtras(intent.getExtras());
            context.sendBroadcast(relayIntent);
        }
    }

    public static void registerReceiver(Context context, PhoneStateStubReceiver stubReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        // The filter lists only the rewritten actions, so the stub receives the relayed intents.
        intentFilter.addAction(convertAction(context, TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        intentFilter.addAction(convertAction(context, Intent.ACTION_NEW_OUTGOING_CALL));
        context.registerReceiver(stubReceiver, intentFilter);
    }

    public static void unregisterReceiver(Context context, PhoneStateStubReceiver stubReceiver) {
        context.unregisterReceiver(stubReceiver);
    }

    public static abstract class PhoneStateStubReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, convertAction(context, TelephonyManager.ACTION_PHONE_STATE_CHANGED))) {
                //电话状态改变
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The state comes from TelephonyManager, not from the intent's extras; any other
                // value calls nothing.
                switch (telephonyManager.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE://空闲
                        onIdle();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING://响铃
                        onRinging();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://接听
                        onOffHook();
                        break;
                }
            } else if (TextUtils.equals(action, convertAction(context, Intent.ACTION_NEW_OUTGOING_CALL))) {
                //拨打电话
                onOutGoing();
            }
        }

        public abstract void onRinging();

        public abstract void onOffHook();

        public abstract void onIdle();

        public abstract void onOutGoing();
    }
}
