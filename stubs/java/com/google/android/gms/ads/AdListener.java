// Stand-in for AdMob's AdListener (play-services-ads): callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
