/*
 * Answers the sticker-pack queries that WhatsApp sends to this provider's authority, using the
 * pack list JSON that StickerStore reads from disk anew on every call, so no state is cached
 * between calls. A metadata URI returns one row per pack, or only the pack whose identifier is the
 * last path segment; a stickers URI returns one row per sticker of that pack, with its emojis
 * joined by commas. A stickers_asset URI opens a file under the sticker folder read-only, after
 * checking that the file name is the pack's tray image or one of its stickers. Writes are not
 * supported.
 */
package motivation.sticker.fizz;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import motivation.sticker.fizz.utlity.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the downloaded sticker packs to WhatsApp: their metadata, their sticker lists and
 * the unzipped tray and sticker files of the sticker folder.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * MainActivity passes this value as sticker_pack_authority in its add intent, so WhatsApp
     * queries this provider back under the same string.
     */
    public static final String AUTHORITY = "motivation.sticker.fizz.stickercontentprovider";

    /**
     * Codes that MATCHER returns; query and openAssetFile branch on them.
     */
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;

    /**
     * Any URI that fits no pattern matches as NO_MATCH (-1), so query throws
     * IllegalArgumentException and openAssetFile throws FileNotFoundException for it.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each "*" matches exactly one path segment, so stickers_asset/abc/tray.png gives segments
        // [stickers_asset, abc, tray.png], which openAssetFile reads by index 1 and 2.
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * The order here must match the 13 values of the addRow call in query, because MatrixCursor
     * maps values to columns by position and rejects a row of a different length.
     */
    private static final String[] METADATA_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"};

    @Override
    public boolean onCreate() {
        // Nothing is loaded at start, because each query and file open reads the pack list itself.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A pack list downloaded since the last call is seen at once, and a missing or unreadable
        // file gives an empty object and so an empty cursor.
        JSONObject packList = StickerStore.readPackList();
        int match = MATCHER.match(uri);
        if (match == METADATA || match == METADATA_SINGLE_PACK) {
            MatrixCursor cursor = new MatrixCursor(METADATA_COLUMNS);
            for (JSONObject pack : StickerStore.getPacks(packList)) {
                // A single-pack URI with an unknown identifier yields an empty cursor rather than
                // an error.
                if (match == METADATA || pack.optString("identifier").equals(uri.getLastPathSegment())) {
                    // The store links come from the top level of the pack list, so every row has
                    // the same ones; image_data_version falls back to "1", and both booleans
                    // become the ints 1 or 0.
                    cursor.addRow(new Object[]{pack.optString("identifier"), pack.optString("name"),
                            pack.optString("publisher"), pack.optString("tray_image_file"),
                            packList.optString("android_play_store_link"), packList.optString("ios_app_store_link"),
                            pack.optString("publisher_email"), pack.optString("publisher_website"),
                            pack.optString("privacy_policy_website"), pack.optString("license_agreement_website"),
                            pack.optString("image_data_version", "1"), pack.optBoolean("avoid_cache") ? 1 : 0,
                            pack.optBoolean("animated_sticker_pack") ? 1 : 0});
                }
            }
            return cursor;
        }
        if (match == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            JSONObject pack = StickerStore.findPack(packList, uri.getLastPathSegment());
            // An unknown identifier gives an empty array, so the cursor has no rows.
            JSONArray stickers = pack == null ? new JSONArray() : pack.optJSONArray("stickers");
            for (int i = 0; i < stickers.length(); i++) {
                JSONObject sticker = stickers.optJSONObject(i);
                JSONArray emojis = sticker.optJSONArray("emojis");
                StringBuilder emoji = new StringBuilder();
                // Emojis ["a","b"] become "a,b"; a sticker without an emojis array gets "".
                for (int j = 0; emojis != null && j < emojis.length(); j++) {
                    emoji.append(j == 0 ? "" : ",").append(emojis.optString(j));
                }
                cursor.addRow(new Object[]{sticker.optString("image_file"), emoji.toString()});
            }
            return cursor;
        }
        // Also reached for stickers_asset URIs, which are served only through openAssetFile.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The match check runs first and short-circuits, so isPackFile and segments.get(2) run
        // only for URIs known to have three segments.
        if (MATCHER.match(uri) != STICKERS_ASSET || !isPackFile(segments.get(1), segments.get(2))) {
            throw new FileNotFoundException("Not a sticker pack file: " + uri);
        }
        // Resolves to <stickerDir>/<identifier>/<fileName>, the same layout MainActivity checks
        // for downloaded images.
        File file = new File(MyApplication.getInstance().getStickerDir(), segments.get(1) + "/" + segments.get(2));
        // The requested mode is ignored and the file is always opened read-only; offset 0 with
        // UNKNOWN_LENGTH hands out the whole file, and a missing file makes open throw
        // FileNotFoundException.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /** Only the pack's tray image and its stickers are handed out. */
    private static boolean isPackFile(String identifier, String fileName) {
        // Reads the pack list separately from query, so the check always uses the current file.
        JSONObject pack = StickerStore.findPack(StickerStore.readPackList(), identifier);
        if (pack == null) {
            return false;
        }
        boolean found = fileName.equals(pack.optString("tray_image_file"));
        JSONArray stickers = pack.optJSONArray("stickers");
        // The loop does not stop at the first hit; the result is true if the tray image or any
        // sticker has this exact name.
        for (int i = 0; stickers != null && i < stickers.length(); i++) {
            found |= fileName.equals(stickers.optJSONObject(i).optString("image_file"));
        }
        return found;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only; every write call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
