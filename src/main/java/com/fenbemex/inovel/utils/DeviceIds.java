/*
 * Looks up two hardware identifiers, the telephony device id and the Wi-Fi MAC address, and
 * reduces each to "" when the system gives none. The lint suppression covers the permission and
 * hardware-id warnings for both calls. Only getImei catches a SecurityException.
 */
package com.fenbemex.inovel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceIds {

    /**
     * The device id from TelephonyManager, or "" when there is none or it is not allowed.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The MAC address of the Wi-Fi connection, or "" when there is none.
     */
    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // getConnectionInfo may answer null, so both the info and its address are checked before
        // use.
        String mac = info != null ? info.getMacAddress() : null;
        return mac != null ? mac : "";
    }
}
