/*
 * Reads the CHANNEL string from the application's manifest meta-data. It answers "" when the
 * package lookup fails, the meta-data bundle is absent, or the key is missing. AppTest and
 * UtilityChannelTest expect "google_play" for this app.
 */
package com.fenbemex.inovel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelInfo {

    /**
     * The CHANNEL meta-data of the application in the manifest, or "" when it has none.
     */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData != null ? info.metaData.getString("CHANNEL") : null;
            return channel != null ? channel : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
