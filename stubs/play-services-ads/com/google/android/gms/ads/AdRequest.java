/* Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): it loads and shows no ad. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /** build */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
