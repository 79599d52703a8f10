package motivation.sticker.fizz;

import android.content.Context;

import com.google.android.gms.ads.c_2;

public class AdHelper {

    public static void showFullscreenAd(Context context) {
        try {
            com.google.android.gms.ads.g interstitial = new com.google.android.gms.ads.g(context);
            interstitial.a(context.getString(R.string.fullscreenAd));
            c_2 adRequest = new c_2.a_2().a();
            interstitial.a(adRequest);
            interstitial.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void a(int i) {
                    super.a(i);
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
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
}
