// Stand-in for the ad SDK's ad listener, which this build does not use.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
