/*
 * Static helpers that check connectivity, read ad unit IDs from the app's default shared
 * preferences, and load banner and interstitial ads, plus a no-internet alert. loadBanner and
 * showInterstitial each look up their unit ID through getStringPreference and skip loading when it
 * is null or empty. showInterstitial shares the static fullscreenCounter and interstitialAd fields
 * across calls. It reads its threshold from PrefsHelper, which uses a separately named preferences
 * file rather than the default one.
 */
package motivation.sticker.fizz.utlity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import motivation.sticker.fizz.R;

public class AdsHelper {

    public static String adStatus = "";
    public static boolean bannerLoaded;
    public static boolean interstitialLoaded;
    public static int adCounter = 0;
    public static InterstitialAd interstitialAd;
    /**
     * Call counter kept as a decimal string and compared as text with
     * PrefsHelper.getFullscreenVisible(); it lives only in memory, so it starts again at "1" in
     * each new process.
     */
    public static String fullscreenCounter = "1";

    /**
     * Returns true as soon as the Wi-Fi network, then the mobile network, then the active network
     * reports connected, and false only when none of the three does; a null NetworkInfo for a type
     * counts as not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        activeNetwork = conectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        activeNetwork = conectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Reads from the default shared preferences for the context and returns null for a key that
     * was never stored, which the ad loaders treat as a reason to skip.
     */
    public static String getStringPreference(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, null);
    }

    /**
     * Puts a fresh AdView into bannerContainer when a banner ID is stored, otherwise hides the
     * container; any exception is printed and swallowed, so the caller never sees a failure.
     */
    public static void loadBanner(LinearLayout bannerContainer, Context context) {
        try {
            if (AdsHelper.getStringPreference(ApiConstants.bannerId11, context) != null
                    && !(AdsHelper.getStringPreference(ApiConstants.bannerId11, context).isEmpty()))
            {
                // Clearing first keeps repeated calls from stacking several banners in the same
                // container.
                bannerContainer.removeAllViews();
                AdRequest adRequest = new AdRequest.Builder().a();
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.g);
                String bannerID = AdsHelper.getStringPreference(ApiConstants.bannerId11, context);
                adView.setAdUnitId(bannerID);
                Log.d("onAdLoaded", "Google Banner Key "+ bannerID);
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }
                bannerContainer.addView(adView);
                // Every override here only logs; none changes visibility or retries, so a failed
                // load leaves the empty AdView in the container.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void a() {
                        Log.d("onAdLoaded", "Google onAdLoaded: ");
                    }

                    @Override
                    public void b() {
                        super.b();
                        Log.d("onAdLoaded", "Google onAdOpened: ");
                    }

                    @Override
                    public void c() {
                        super.c();
                        Log.d("onAdLoaded", "Google onAdClosed: ");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.d("onAdLoaded", "Google onAdFailedToLoad: " + i);
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so the empty container takes no layout space.
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an alert that cannot be cancelled, so the OK button is the only way to close it; any
     * failure while building or showing it is logged by message rather than thrown.
     */
    public static void showNoInternetDialog(Context mContext) {

        try {
            AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setTitle("Info");
            dialog.setMessage("No Internet connection.Make Sure that Wi-Fi or mobile data is turned on.then try again");
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.d("", "Show Dialog: " + e.getMessage());
        }
    }

    /**
     * Loads an interstitial only on the call where fullscreenCounter equals the stored
     * FullscreenVisible value, and otherwise just advances the counter. Example with a stored
     * value of "3": calls one and two move the counter to "2" and "3", call three matches, resets
     * it to "1" and starts a load, so every third call loads. With the default "1" every call
     * matches.
     */
    public static void showInterstitial(Context context) {
        try {

            if (fullscreenCounter.equals(PrefsHelper.getFullscreenVisible())) {
                try {
                    // The reset comes before the ID check, so a match with no stored interstitial
                    // ID still restarts the cycle without loading anything.
                    fullscreenCounter = "1";
                    // Each matching call replaces the shared static instance.
                    interstitialAd = new InterstitialAd(context);

                    if (AdsHelper.getStringPreference(ApiConstants.interstitialId12, context)!= null && !(AdsHelper.getStringPreference(ApiConstants.interstitialId12, context).isEmpty())) {
                        String interstitialId = AdsHelper.getStringPreference(ApiConstants.interstitialId12, context);
                        Log.d("onAdLoaded", "Google Fullacreen " + interstitialId);
                        interstitialAd.a(interstitialId);
                        AdRequest adRequest = new AdRequest.Builder().a();
                        interstitialAd.loadAd(adRequest);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                try {
                                    Log.d("onAdLoaded", "Google onAdFailedToLoad ");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void a() {
                                // Uses the static field, not a captured local, so if another
                                // showInterstitial call has replaced interstitialAd in the
                                // meantime, this acts on the newer instance.
                                interstitialAd.a();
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
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Going through int keeps the string in plain decimal form for the text comparison
                // above. If the stored value is lowered below the current counter, say to "2"
                // while the counter is "3", equality never comes back and no further interstitial
                // loads in this process.
                fullscreenCounter = String.valueOf(Integer.parseInt(fullscreenCounter) + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
