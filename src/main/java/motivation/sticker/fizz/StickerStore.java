/*
 * Keeps two things about sticker packs: a per-identifier added flag in the private preferences
 * file "addedPacks", and the pack list JSON file in the sticker folder. readPackList parses that
 * file into a new JSONObject on each call, and getPacks and findPack work on the object they are
 * given, so callers decide how long one snapshot is used.
 */
package motivation.sticker.fizz;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import motivation.sticker.fizz.utlity.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pack list that SplashScreen downloaded, and the packs that WhatsApp has added.
 */
public class StickerStore {

    /**
     * Keys are pack identifiers; the value becomes true once added and is never reset here.
     */
    private static final String ADDED_PACKS = "addedPacks";

    public static boolean isPackAdded(Context context, String identifier) {
        return context.getSharedPreferences(ADDED_PACKS, Context.MODE_PRIVATE).getBoolean(identifier, false);
    }

    public static void setPackAdded(Context context, String identifier) {
        // commit writes to disk before returning.
        context.getSharedPreferences(ADDED_PACKS, Context.MODE_PRIVATE).edit().putBoolean(identifier, true).commit();
    }

    /** The downloaded pack list, or an empty one when it is missing or unreadable. */
    public static JSONObject readPackList() {
        try {
            File jsonFile = new File(MyApplication.getInstance().getStickerDir(), MyApplication.getInstance().getJsonFileName());
            // The buffer is sized from the file length; for a missing file this is 0 and the
            // FileInputStream constructor then throws, which the catch turns into an empty object.
            byte[] bytes = new byte[(int) jsonFile.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(jsonFile));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            return new JSONObject(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether missing file, read error or invalid JSON, yields an empty
            // object, so getPacks then returns an empty list.
            return new JSONObject();
        }
    }

    public static ArrayList<JSONObject> getPacks(JSONObject packList) {
        ArrayList<JSONObject> packs = new ArrayList<JSONObject>();
        JSONArray array = packList.optJSONArray("sticker_packs");
        // A pack list without a "sticker_packs" array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            packs.add(array.optJSONObject(i));
        }
        return packs;
    }

    public static JSONObject findPack(JSONObject packList, String identifier) {
        for (JSONObject pack : getPacks(packList)) {
            // With duplicate identifiers the first pack wins; null is returned when none matches.
            if (pack.optString("identifier").equals(identifier)) {
                return pack;
            }
        }
        return null;
    }
}
