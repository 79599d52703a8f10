/*
 * Robolectric tests of the pack list screen, each run against a local HTTP file server that is
 * started before the test and stopped after it. setUp copies the pack list JSON into the sticker
 * folder, so MainActivity builds its rows from that list. The tests then click views and drive the
 * main looper, and check the activities started, toasts, dialogs, files on disk and the content
 * provider's answers. TestSupport.startServer also points the static ApiConstants URLs at the
 * server and resets AdsHelper's static counter and interstitial, so no test sees another's ad
 * state.
 */
package motivation.sticker.fizz;

import static motivation.sticker.fizz.TestSupport.PACK;
import static motivation.sticker.fizz.TestSupport.click;
import static motivation.sticker.fizz.TestSupport.copyToStickerDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

import motivation.sticker.fizz.activity.MainActivity;
import motivation.sticker.fizz.adapter.CategoryAdapter;
import motivation.sticker.fizz.adapter.StickerAdapter;
import motivation.sticker.fizz.utlity.AdsHelper;
import motivation.sticker.fizz.utlity.ApiConstants;
import motivation.sticker.fizz.utlity.MyApplication;
import motivation.sticker.fizz.utlity.PrefsHelper;
import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder that the pack list is read from and packs are unzipped into; the assertions look for
     * files under it by pack id.
     */
    private final File stickerDir = MyApplication.getInstance().getStickerDir();
    private StickerServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Without this list in the sticker folder the screen has no rows; it holds the two packs
        // the tests index as rows 0 and 1.
        copyToStickerDir("motivationsticker.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() drives the activity through create, start and resume, so its views exist and the
     * adapter is attached.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.rvPacks);
    }

    /** The row at the position, once a layout pass has bound it. */
    private static View row(MainActivity main, int position) {
        // Lets the posted layout pass run; before it, findViewHolderForAdapterPosition can return
        // null and the itemView access would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachPackWithPreviewsAndAddState() {
        // Marking the second pack added before start makes its row render in the added state
        // checked below.
        StickerStore.setPackAdded(app, "keep_going");
        MainActivity main = start();

        View first = row(main, 0);
        assertEquals("Daily Motivation", text(first, R.id.tvTitle));
        assertEquals("Motivation Sticker", text(first, R.id.tvAuthor));
        assertEquals(3, ((LinearLayout) first.findViewById(R.id.llSticker)).getChildCount());
        assertTrue(first.findViewById(R.id.ivAdd).hasOnClickListeners());
        View second = row(main, 1);
        assertEquals("Keep Going", text(second, R.id.tvTitle));
        assertFalse(second.findViewById(R.id.ivAdd).hasOnClickListeners());
    }

    @Test
    public void addDownloadsAndUnzipsThePackHandsItToWhatsAppAndOkMarksItAdded() throws Exception {
        MainActivity main = start();
        click(row(main, 0).findViewById(R.id.ivAdd));
        // The download and unzip run off the main thread, so the looper is pumped until the
        // enable-pack activity has been started for a result.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.intent.getAction());
        assertEquals(PACK, add.intent.getStringExtra("sticker_pack_id"));
        assertEquals("Daily Motivation", add.intent.getStringExtra("sticker_pack_name"));
        String authority = add.intent.getStringExtra("sticker_pack_authority");
        // The authority must resolve to a provider declared by the app, or the receiving app could
        // not read the pack.
        assertNotNull(app.getPackageManager().resolveContentProvider(authority, 0));
        assertTrue(new File(stickerDir, PACK + "/3.png").isFile());
        // The zip is removed once unzipped, leaving only the extracted folder.
        assertFalse(new File(stickerDir, PACK + ".zip").exists());

        // A RESULT_OK answer marks the pack added and rebinds its row, so the add icon loses its
        // listener.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertFalse(row(main, 0).findViewById(R.id.ivAdd).hasOnClickListeners());
    }

    @Test
    public void failedDownloadSaysSoAndTheNextAddDownloadsAgain() throws Exception {
        // stickerFilesUrl is static, so it is saved here and restored before the second add;
        // "missing/" makes the download answer 404.
        String served = ApiConstants.stickerFilesUrl;
        ApiConstants.stickerFilesUrl = server.url("missing/");
        MainActivity main = start();
        click(row(main, 0).findViewById(R.id.ivAdd));
        TestSupport.waitUntil(() -> "Some Error Occured".equals(ShadowToast.getTextOfLatestToast()));
        // No partial zip is left after the failure, so the next add has to download again instead
        // of reusing a broken file.
        assertFalse(new File(stickerDir, PACK + ".zip").exists());

        ApiConstants.stickerFilesUrl = served;
        click(row(main, 0).findViewById(R.id.ivAdd));
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertTrue(new File(stickerDir, PACK + "/3.png").isFile());
    }

    @Test
    public void addWithoutNetworkOrWhatsAppSaysSo() throws Exception {
        // With activity checking on, an intent that no installed app handles can't start, which
        // produces the "not installed" toast.
        shadowOf(app).checkActivities(true);
        TestSupport.disconnect();
        MainActivity main = start();
        click(row(main, 0).findViewById(R.id.ivAdd));

        // The no-network dialog is shown straight away on the click; the toast comes later, after
        // the looper is pumped.
        assertTrue(TestSupport.messageOf(ShadowDialog.getShownDialogs().get(0)).startsWith("No Internet connection"));
        TestSupport.waitUntil(() -> "WhatsApp is not installed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StickerStore.isPackAdded(main, PACK));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardTapShowsThePackStickersInAGridAndBackReturnsToTheList() throws Exception {
        // Only the first sticker of this pack is local; the other two must come from the server.
        copyToStickerDir("keep_going/1.png");
        MainActivity main = start();
        click(row(main, 1).findViewById(R.id.cv));

        RecyclerView list = list(main);
        assertTrue(list.getAdapter() instanceof CategoryAdapter);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // imageUrls is read with get(null), so it is a static field; local stickers appear as
        // absolute paths and missing ones as server URLs.
        Field imageUrls = CategoryAdapter.class.getDeclaredField("imageUrls");
        imageUrls.setAccessible(true);
        assertEquals(Arrays.asList(new File(stickerDir, "keep_going/1.png").getAbsolutePath(),
                server.url("sticker/keep_going/2.png"), server.url("sticker/keep_going/3.png")),
                imageUrls.get(null));

        // Back from the grid swaps the list's adapter back to the pack list instead of finishing
        // the activity.
        main.onBackPressed();
        assertTrue(list.getAdapter() instanceof StickerAdapter);
        assertFalse(main.isFinishing());
    }

    @Test
    public void providerServesWhatWhatsAppReadsOfAnUnzippedPack() throws Exception {
        // Puts an unzipped pack in place directly, without going through a download.
        for (String file : new String[]{"tray.png", "1.png", "2.png", "3.png"}) {
            copyToStickerDir(PACK + "/" + file);
        }
        ContentResolver resolver = app.getContentResolver();
        String base = "content://" + StickerContentProvider.AUTHORITY + "/";

        // The metadata path lists every pack in the list file, two here; the path with a pack id
        // returns that pack alone.
        assertEquals(2, resolver.query(Uri.parse(base + "metadata"), null, null, null, null).getCount());
        Cursor pack = resolver.query(Uri.parse(base + "metadata/" + PACK), null, null, null, null);
        assertEquals(1, pack.getCount());
        pack.moveToFirst();
        assertEquals("Daily Motivation", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
        assertEquals("tray.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
        assertEquals("1", pack.getString(pack.getColumnIndexOrThrow("image_data_version")));
        assertEquals(0, pack.getInt(pack.getColumnIndexOrThrow("animated_sticker_pack")));

        Cursor stickers = resolver.query(Uri.parse(base + "stickers/" + PACK), null, null, null, null);
        assertEquals(3, stickers.getCount());
        stickers.moveToFirst();
        assertEquals("1.png", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        // A sticker's emojis come back as one comma-joined string.
        assertEquals("\uD83D\uDCAA,\uD83D\uDD25", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));

        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(Uri.parse(base + "stickers_asset/" + PACK + "/2.png"), "r");
             FileInputStream in = file.createInputStream()) {
            assertArrayEquals(Files.readAllBytes(new File(stickerDir, PACK + "/2.png").toPath()), in.readAllBytes());
        }
        // A file that exists in the pack folder but is not listed in the pack must be refused with
        // FileNotFoundException.
        Files.write(new File(stickerDir, PACK + "/other.png").toPath(), new byte[1]);
        try {
            resolver.openAssetFileDescriptor(Uri.parse(base + "stickers_asset/" + PACK + "/other.png"), "r");
            fail("a file that is not in the pack was served");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void bannerIsAddedWhenItsUnitIdIsSetAndHiddenOtherwise() {
        // With no banner unit id in the default preferences the banner container stays hidden.
        LinearLayout hidden = (LinearLayout) start().findViewById(R.id.llBanner);
        assertEquals(View.GONE, hidden.getVisibility());

        // commit() writes synchronously, so the second start already sees the unit id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ApiConstants.bannerId11, "banner-unit").commit();
        LinearLayout banner = (LinearLayout) start().findViewById(R.id.llBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The AdView is added as the container's first child, carrying the configured unit id.
        assertEquals("banner-unit", ((AdView) banner.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void interstitialComesOnEveryFullScreenthPackOpening() {
        // With the counter reset to "1" by startServer and the setting at "2", the first opening
        // shows no interstitial and the second creates one.
        PrefsHelper.setFullscreenVisible("2");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ApiConstants.interstitialId12, "interstitial-unit").commit();
        MainActivity main = start();

        click(row(main, 0).findViewById(R.id.cv));
        assertNull(AdsHelper.interstitialAd);
        main.onBackPressed();
        click(row(main, 0).findViewById(R.id.cv));
        assertEquals("interstitial-unit", AdsHelper.interstitialAd.getAdUnitId());
    }
}
