package motivation.sticker.fizz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import motivation.sticker.fizz.activity.MainActivity;
import motivation.sticker.fizz.utlity.AdsHelper;
import motivation.sticker.fizz.utlity.ApiConstants;
import motivation.sticker.fizz.utlity.MyApplication;
import stickerserver.StickerServer;

/** Starts the sticker server stand-in, points the app's address settings at it and runs the main looper. */
public class TestSupport {

    public static final String PACK = "daily_motivation";

    public static StickerServer startServer() throws Exception {
        StickerServer server = new StickerServer(StickerServer.FILES);
        ApiConstants.stickerFilesUrl = server.url("sticker/");
        ApiConstants.stickersUrl = server.url("sticker/");
        AdsHelper.fullscreenCounter = "1";
        AdsHelper.interstitialAd = null;
        return server;
    }

    /** Runs the main looper, with its clock, until the condition holds; background threads run meanwhile. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 200) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Puts a file of the server stand-in into the sticker folder, as a download or an unzip would. */
    public static void copyToStickerDir(String path) throws Exception {
        File target = new File(MyApplication.getInstance().getStickerDir(), path);
        target.getParentFile().mkdirs();
        Files.copy(new File(StickerServer.FILES, "sticker/" + path).toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Answers the pending storage request as the system's permission dialog does. */
    public static void answerStorageRequest(Activity activity, int grantResult) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grantResult});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The starts of MainActivity that the activity has made since the last call. */
    public static List<Intent> mainActivityStarts(Activity activity) {
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (new ComponentName(activity, MainActivity.class).equals(intent.getComponent())) {
                starts.add(intent);
            }
        }
        return starts;
    }

    /** Takes the device off every network. */
    public static void disconnect() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(null);
    }

    /** Clicks a view, then runs what the click posted, as a dialog button does. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
