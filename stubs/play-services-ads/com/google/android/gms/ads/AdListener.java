/* Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): it loads and shows no ad. */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdLoaded */
    public void a() {
    }

    /** onAdOpened */
    public void b() {
    }

    /** onAdClosed */
    public void c() {
    }

    /** onAdLeftApplication */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
