// Stand-in for the Google Mobile Ads SDK's NativeAd (an ad service, not served): a loaded ad's
// headline and body.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    private final String headline;
    private final String body;

    /**
     * The real NativeAd is abstract; only the SDK makes one.
     */
    public NativeAd(String headline, String body) {
        this.headline = headline;
        this.body = body;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }
}
