/*
 * Forwards a link that opened this activity to the app's launch activity, then closes. onCreate
 * puts the incoming data Uri into an extra of the package's launch intent. getLinkUri reads that
 * extra back, so both sides share EXTRA_LINK_URI.
 */
package com.fenbemex.flutter_deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Receives a clicked link and hands it to the app: the app's launch intent is started with the
 * link in an extra, where DeeplinkPlugin reads it with getLinkUri.
 */
public class LinkClickActivity extends Activity {

    private static final String EXTRA_LINK_URI = "com.fenbemex.flutter_deeplink.LINK_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // getData is null for an intent without a Uri; the extra then holds null, and getLinkUri
        // answers null.
        launchIntent.putExtra(EXTRA_LINK_URI, getIntent().getData());
        startActivity(launchIntent);
        // Finishing keeps this activity off the back stack, which DeeplinkTest checks with
        // isFinishing.
        finish();
    }

    /**
     * The link that LinkClickActivity put in the intent, or null when it holds none.
     */
    public static Uri getLinkUri(Intent intent) {
        return intent.getParcelableExtra(EXTRA_LINK_URI);
    }
}
