/*
 * Builds the view for a native ad. It inflates the layout, copies the ad's headline and body into
 * its two text views, and registers those views and the ad on the NativeAdView. AppTest reaches it
 * through GoogleMobileAdsPlugin under the id "adFactoryExample".
 */
package com.fenbemex.inovel;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Map;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

/**
 * Shows a native ad's headline and body in res/layout/native_ad.xml.
 */
class NativeAdFactoryImpl implements GoogleMobileAdsPlugin.NativeAdFactory {

    private final LayoutInflater layoutInflater;

    NativeAdFactoryImpl(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    @Override
    public NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions) {
        // With a null parent the inflated root comes back unattached, and the cast needs that root
        // to be a NativeAdView.
        NativeAdView adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad, null);
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        // The asset views are registered before setNativeAd, the order the ads SDK expects.
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setNativeAd(nativeAd);
        return adView;
    }
}
