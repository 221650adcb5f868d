// Stand-in for AdMob's AdRequest (play-services-ads): a request with no targeting; no ad network.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
