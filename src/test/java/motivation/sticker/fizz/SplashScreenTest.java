/*
 * Robolectric tests of the launch screen, each run against a local file server started before the
 * test and stopped after it. They cover the storage permission request (code 100), the rationale
 * and app-settings dialogs (settings code 101), and the fetch of the configuration file that sets
 * the full-screen and updated values. They also cover downloading the pack list when it is missing
 * or the served updated value is newer, and the no-network dialog. Most tests end by waiting for
 * the splash to finish and checking that MainActivity was started exactly once.
 */
package motivation.sticker.fizz;

import static motivation.sticker.fizz.TestSupport.messageOf;
import static motivation.sticker.fizz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import motivation.sticker.fizz.activity.SplashScreen;
import motivation.sticker.fizz.utlity.ApiConstants;
import motivation.sticker.fizz.utlity.MyApplication;
import motivation.sticker.fizz.utlity.PrefsHelper;
import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Gives the last tests a separate server root whose files they can change between starts.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StickerServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashScreen start() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    /**
     * The permission must be granted before the activity is created, because the splash checks it
     * during startup.
     */
    private SplashScreen startGranted() {
        shadowOf(app).grantPermissions(STORAGE);
        return start();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * After the splash finishes, two more seconds of looper time let any delayed second start show
     * up, so a double start fails the count.
     */
    private static void assertMainActivityStartsOnce(SplashScreen splash) throws Exception {
        waitUntil(splash::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, TestSupport.mainActivityStarts(splash).size());
    }

    private static File packList() {
        return new File(MyApplication.getInstance().getStickerDir(), MyApplication.getInstance().getJsonFileName());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void launcherStartsFullScreenAndAsksForStorage() {
        // The launch intent comes from the manifest, so this also checks that SplashScreen is the
        // launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

        assertTrue(app instanceof MyApplication);
        // The application creates the sticker folder at startup, before any download.
        assertTrue(MyApplication.getInstance().getStickerDir().isDirectory());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }

    @Test
    public void refusalWithRationaleShowsGrantDialogThatAsksAgain() {
        SplashScreen splash = start();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // With a rationale to show, a refusal leads to the Grant dialog rather than the
        // app-settings one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        TestSupport.answerStorageRequest(splash, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = latestDialog();
        assertEquals("App Need to permissions Please Allow", messageOf(dialog));
        Button grant = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Grant", grant.getText().toString());
        TestSupport.click(grant);
        // Tapping Grant issues a fresh request, so the latest request is a different object from
        // the first but has the same code.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void refusalWithoutRationaleOpensAppSettingsAndTheirResultLoads() throws Exception {
        SplashScreen splash = start();
        // Without a rationale (the default), a refusal leads to the dialog that sends the user to
        // app settings.
        TestSupport.answerStorageRequest(splash, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = latestDialog();
        assertTrue(messageOf(dialog).contains("Goto App Setting"));
        Button setting = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("App Setting", setting.getText().toString());
        TestSupport.click(setting);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(101, settings.requestCode);

        // The permission is granted while away in settings, and the result comes back as
        // cancelled, as when the user backs out; loading still goes on.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertMainActivityStartsOnce(splash);
    }

    @Test
    public void grantedResultFetchesConfigurationAndDownloadsMissingPackList() throws Exception {
        SplashScreen splash = start();
        shadowOf(app).grantPermissions(STORAGE);
        TestSupport.answerStorageRequest(splash, PackageManager.PERMISSION_GRANTED);

        assertMainActivityStartsOnce(splash);
        // Both values are stored from the served configuration file.
        assertEquals("2", PrefsHelper.getFullscreenVisible());
        assertEquals(5, PrefsHelper.getDataUpdated());
        // With no local pack list, the served list is downloaded and saved byte for byte.
        assertEquals(read(new File(StickerServer.FILES, "sticker/motivationsticker.json")), read(packList()));
    }

    @Test
    public void packListIsDownloadedWhenNewerAndKeptOtherwise() throws Exception {
        MyApplication.getInstance().getStickerDir().mkdirs();
        Files.write(packList().toPath(), "old".getBytes());
        // The stored updated value 4 is below the served 5, so the old list is replaced and 5 is
        // stored; on the next start 5 equals 5, so the "kept" file stays.
        PrefsHelper.setDataUpdated(4);
        assertMainActivityStartsOnce(startGranted());
        assertEquals(5, PrefsHelper.getDataUpdated());
        assertEquals(read(new File(StickerServer.FILES, "sticker/motivationsticker.json")), read(packList()));

        Files.write(packList().toPath(), "kept".getBytes());
        assertMainActivityStartsOnce(startGranted());
        assertEquals("kept", read(packList()));
    }

    @Test
    public void failedPackListLeavesTheOldOneAndIsFetchedNextStartAndBadAnswerStillOpensMain() throws Exception {
        // This server holds only the configuration (updated 7) and no pack list, so every list
        // download answers 404.
        File sticker = folder.newFolder("sticker");
        Files.write(new File(sticker, "mcheck.json").toPath(), "{\"full_screen\": \"2\", \"updated\": \"7\"}".getBytes());
        StickerServer listless = new StickerServer(folder.getRoot());
        try {
            ApiConstants.stickerFilesUrl = listless.url("sticker/");
            assertMainActivityStartsOnce(startGranted());
            // With no local list, the served value 7 is stored even though the list download
            // fails.
            assertEquals(7, PrefsHelper.getDataUpdated());
            assertFalse(packList().exists());

            File served = new File(StickerServer.FILES, "sticker/motivationsticker.json");
            Files.copy(served.toPath(), new File(sticker, served.getName()).toPath());
            // The list is missing, so the next start fetches it even though the served value
            // equals the stored 7.
            assertMainActivityStartsOnce(startGranted());
            assertEquals(read(served), read(packList()));

            new File(sticker, served.getName()).delete();
            Files.write(new File(sticker, "mcheck.json").toPath(), "{\"full_screen\": \"2\", \"updated\": \"8\"}".getBytes());
            assertMainActivityStartsOnce(startGranted());
            // Served 8 but the download fails while a list exists: the stored value stays 7 and
            // the old list is kept.
            assertEquals(7, PrefsHelper.getDataUpdated());
            assertEquals(read(served), read(packList()));

            // A configuration that is not JSON still ends in MainActivity starting once.
            Files.write(new File(sticker, "mcheck.json").toPath(), "not json".getBytes());
            assertMainActivityStartsOnce(startGranted());
        } finally {
            listless.stop();
        }
    }

    @Test
    public void packListIsDownloadedOffTheMainThread() throws Exception {
        // The server thread counts down asked when the list is requested, and waits on answer for
        // the test's go-ahead.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // This server redirects every request to the file server but refuses the list unless the
        // test answers within five seconds; the test can only answer if the download leaves the
        // main thread free.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // not answered in time: the main looper was held by the download, so the list is refused
            boolean refused = path.endsWith("/motivationsticker.json") && !answered(asked, answer);
            // substring(1) drops the leading slash because url() adds its own; the 302 sends the
            // client to the same path on the file server.
            exchange.getResponseHeaders().set("Location", server.url(path.substring(1)));
            exchange.sendResponseHeaders(refused ? 404 : 302, -1);
            exchange.close();
        });
        held.start();
        try {
            ApiConstants.stickerFilesUrl = "http://127.0.0.1:" + held.getAddress().getPort() + "/sticker/";
            SplashScreen splash = startGranted();
            // This loop runs on the main looper, so it only gets here while the download blocks
            // some other thread.
            waitUntil(() -> asked.getCount() == 0);
            answer.countDown();
            assertMainActivityStartsOnce(splash);
            assertEquals(read(new File(StickerServer.FILES, "sticker/motivationsticker.json")), read(packList()));
        } finally {
            held.stop(0);
        }
    }

    /** Tells the test that the pack list was asked for, then waits for the test's answer. */
    private static boolean answered(CountDownLatch asked, CountDownLatch answer) {
        // Counting down lets the test's waitUntil end; a timeout or an interrupt returns false,
        // which makes the handler answer 404.
        asked.countDown();
        try {
            return answer.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Test
    public void noNetworkShowsNoInternetDialogWhoseOkClosesTheApp() {
        // Every network is removed before the splash starts, so its connectivity check fails.
        TestSupport.disconnect();
        SplashScreen splash = startGranted();

        AlertDialog dialog = latestDialog();
        assertTrue(messageOf(dialog).startsWith("No Internet connection"));
        TestSupport.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog's OK button finishes the splash, closing the app.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configurationThatCannotBeFetchedShowsNoInternetDialog() throws Exception {
        // The configuration request answers 404, which is treated like no connection.
        ApiConstants.stickerFilesUrl = server.url("missing/");
        SplashScreen splash = startGranted();

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(messageOf(latestDialog()).startsWith("No Internet connection"));
        // Two seconds of looper time, then no activity must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
