/*
 * Reads the pack list once in onCreate and shows its packs through StickerAdapter in one
 * RecyclerView, which it switches to a grid of one pack's sticker images and back on the back key.
 * A static instance lets code outside the activity call prepareAddPack and openSelectedPack, so
 * both rely on onCreate having run. To add a pack it sends WhatsApp an enable intent naming
 * StickerContentProvider's authority, remembers the identifier, and on a successful result records
 * the pack as added and redraws the list.
 */
package motivation.sticker.fizz.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import motivation.sticker.fizz.R;
import motivation.sticker.fizz.StickerContentProvider;
import motivation.sticker.fizz.StickerStore;
import motivation.sticker.fizz.adapter.CategoryAdapter;
import motivation.sticker.fizz.adapter.StickerAdapter;
import motivation.sticker.fizz.utlity.AdsHelper;
import motivation.sticker.fizz.utlity.ApiConstants;
import motivation.sticker.fizz.utlity.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the sticker packs of the downloaded pack list, one pack's stickers, and hands packs to WhatsApp.
 */
public class MainActivity extends AppCompatActivity implements StickerAdapter.StickerAddListener {

    /**
     * Request code that ties startActivityForResult to the check in onActivityResult.
     */
    private static final int ADD_PACK = 200;

    /**
     * Set in onCreate; the static methods act on whichever activity was created last.
     */
    private static MainActivity instance;

    private RecyclerView recyclerView;
    private StickerAdapter stickerAdapter;
    private ArrayList<JSONObject> packs;
    /**
     * Read back in onActivityResult, since the result intent is not consulted for the identifier.
     */
    private String addingIdentifier;
    /**
     * True while the sticker grid is shown; onBackPressed uses it to return to the pack list
     * instead of closing.
     */
    private boolean showingPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fizz_activity_main);
        instance = this;
        recyclerView = (RecyclerView) findViewById(R.id.rvPacks);
        // Packs downloaded later appear only after the activity is created again.
        packs = StickerStore.getPacks(StickerStore.readPackList());
        stickerAdapter = new StickerAdapter(this, this, packs, this);
        showPackList();
        AdsHelper.loadBanner((LinearLayout) findViewById(R.id.llBanner), this);
    }

    private void showPackList() {
        showingPack = false;
        // A new layout manager is set on each switch because the same RecyclerView alternates
        // between a list and a grid.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(stickerAdapter);
    }

    /** Called before a pack is added, which may download it. */
    public static void prepareAddPack() {
        // Only warns; the caller carries on whether or not a network is available.
        if (!AdsHelper.isNetworkAvailable(instance)) {
            AdsHelper.showNoInternetDialog(instance);
        }
    }

    /** Shows the stickers of the pack at StickerAdapter.pendingPosition. */
    public static void openSelectedPack() {
        // pendingPosition indexes packs, the same list handed to StickerAdapter, so adapter
        // positions line up with it.
        instance.showPack(instance.packs.get(StickerAdapter.pendingPosition));
    }

    private void showPack(JSONObject pack) {
        String identifier = pack.optString("identifier");
        JSONArray stickers = pack.optJSONArray("stickers");
        ArrayList<String> links = new ArrayList<String>();
        for (int i = 0; i < stickers.length(); i++) {
            String imageFile = stickers.optJSONObject(i).optString("image_file");
            File file = new File(MyApplication.getInstance().getStickerDir(), identifier + "/" + imageFile);
            // Uses the downloaded file when it exists, otherwise a remote URL with spaces encoded,
            // e.g. identifier "pack 1" and file "s.webp" give stickersUrl + "pack%201/s.webp".
            links.add(file.exists() ? file.getAbsolutePath()
                    : (ApiConstants.stickersUrl + identifier + "/" + imageFile).replace(" ", "%20"));
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, this, links);
        // The grid width comes from the adapter's columns value.
        recyclerView.setLayoutManager(new GridLayoutManager(this, categoryAdapter.columns));
        recyclerView.setAdapter(categoryAdapter);
        showingPack = true;
    }

    @Override
    public void onBackPressed() {
        if (showingPack) {
            showPackList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAddButtonClicked(String identifier, String name) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", name);
        addingIdentifier = identifier;
        try {
            // Throws ActivityNotFoundException when no installed app handles the action, which the
            // catch reports.
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK marks the pack; a cancelled or failed add leaves its flag unchanged.
        if (requestCode == ADD_PACK && resultCode == RESULT_OK) {
            StickerStore.setPackAdded(this, addingIdentifier);
            // Rebinds the pack rows so they can show the new added state.
            stickerAdapter.notifyDataSetChanged();
        }
    }
}
