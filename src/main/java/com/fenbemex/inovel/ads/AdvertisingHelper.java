/*
 * Fetches the advertising id and the tracking-limit flag through AdvertisingIdClient. Any failure
 * becomes an empty string or null instead of an exception. Each instance keeps only an application
 * context, so it can outlive the activity that made it.
 */
package com.fenbemex.inovel.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the advertising id from Google Play services. The lookups block, so they are made off the
 * main thread.
 */
public class AdvertisingHelper {

    private final Context context;

    private AdvertisingHelper(Context context) {
        this.context = context;
    }

    public static AdvertisingHelper getInstance(Context context) {
        // A new helper is made on every call, and it holds the application context rather than the
        // caller's context.
        return new AdvertisingHelper(context.getApplicationContext());
    }

    /** The advertising id, or "" when it cannot be had. */
    public String getAaid() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    /** {"id": ..., "limitAdTrackingEnabled": ...}, or null when the id cannot be had. */
    public Map<String, Object> getAdvertisingInfo() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            Map<String, Object> map = new HashMap<>();
            map.put("id", info.getId());
            // The flag is stored boxed as a Boolean; UtilityChannelTest expects false for it.
            map.put("limitAdTrackingEnabled", info.isLimitAdTrackingEnabled());
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
