/*
 * Runs the app's real launch path on Robolectric against the local file server. It starts the
 * manifest's launcher activity, answers its storage request with a grant and waits for it to
 * finish. It then builds MainActivity from the intent the launcher started, and prints the pack
 * count and each laid-out row.
 */
package motivation.sticker.fizz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import motivation.sticker.fizz.activity.MainActivity;
import stickerserver.StickerServer;

/**
 * Starts the app on Robolectric with the sticker server stand-in and prints what the main screen shows:
 * mvn -q test -Dtest=StartApp. It does the host's part only and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StickerServer server = TestSupport.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is looked up from the manifest instead of being named here.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

            // the user taps Allow on the storage request
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TestSupport.answerStorageRequest(splash, PackageManager.PERMISSION_GRANTED);
            TestSupport.waitUntil(splash::isFinishing);
            List<Intent> starts = TestSupport.mainActivityStarts(splash);

            // get(0) throws if the launcher started no MainActivity.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, starts.get(0)).setup().get();
            RecyclerView packs = (RecyclerView) main.findViewById(R.id.rvPacks);
            System.out.println("Motivation Sticker: " + packs.getAdapter().getItemCount() + " sticker packs");
            // getChildCount counts only rows laid out on screen, which can be fewer than the
            // adapter's item count.
            for (int i = 0; i < packs.getChildCount(); i++) {
                View row = packs.getChildAt(i);
                // A row whose add icon has a listener is printed as "add", and one without a
                // listener as "added".
                System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitle)).getText()
                        + " by " + ((TextView) row.findViewById(R.id.tvAuthor)).getText()
                        + ", " + ((LinearLayout) row.findViewById(R.id.llSticker)).getChildCount() + " previews, "
                        + (row.findViewById(R.id.ivAdd).hasOnClickListeners() ? "add" : "added"));
            }
        } finally {
            server.stop();
        }
    }
}
