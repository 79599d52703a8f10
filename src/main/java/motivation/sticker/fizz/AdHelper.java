/*
 * Creates an interstitial ad for the given context, passes it the fullscreenAd string resource,
 * and loads an ad request. It then attaches a listener whose a() callback calls a() on that same
 * ad object, while every other callback defers to the base listener. Any exception during setup is
 * printed and not propagated, so callers never see a failure.
 */
package motivation.sticker.fizz;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

    public static void showFullscreenAd(Context context) {
        try {
            InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.a(context.getString(R.string.fullscreenAd));
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitial.loadAd(adRequest);
            // The listener is attached only after loadAd has been called, and the anonymous class
            // captures the effectively final local interstitial.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void a() {
                    interstitial.a();
                }

                @Override
                public void b() {
                    super.b();
                }

                @Override
                public void d() {
                    super.d();
                }

                @Override
                public void c() {
                    super.c();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
