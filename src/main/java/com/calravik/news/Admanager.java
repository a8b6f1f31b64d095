/*
 * Builds a new Google Mobile Ads interstitial on each createAd call and shows it from its own
 * listener once loading finishes, so one call both loads and displays one ad for the unit id given
 * to the constructor.
 */
package com.calravik.news;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Admanager {
    private Context context;
    private String adUnitId;

    public Admanager(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void createAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
