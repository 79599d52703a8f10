/*
 * Static accessors for values in the private "TexMark" preferences file, reached through
 * MyApplication.getAppContext so that callers need no Context.
 */
package motivation.sticker.fizz.utlity;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static int getDataUpdated() {
        return getPrefs().getInt("dataupdated", 0);
    }

    public static void setDataUpdated(int updated) {
        // commit writes synchronously on the calling thread.
        getPrefs().edit().putInt("dataupdated", updated).commit();
    }

    private static SharedPreferences getPrefs() {
        return MyApplication.getAppContext().getSharedPreferences("TexMark", Context.MODE_PRIVATE);
    }

    public static String getFullscreenCounter() {
        return getPrefs().getString("FULLSCREENCOUNTER", "0");
    }

    public static String getFullscreenVisible() {
        // Defaults to "1", which makes AdsHelper.showInterstitial load on every call until another
        // value is stored.
        return  getPrefs().getString("FullscreenVisible", "1");
    }

    public static void setFullscreenVisible(String full_screen) {
        getPrefs().edit().putString("FullscreenVisible", full_screen).commit();
    }
}
