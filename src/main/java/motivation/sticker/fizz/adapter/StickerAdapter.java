/*
 * Lists sticker packs from JSON objects, showing each pack's name, publisher, up to five preview
 * images, and an add button whose icon depends on whether StickerStore reports the pack as added.
 * If the pack is not added and its zip is already in the sticker directory, tapping add passes it
 * straight to the listener. Otherwise the tap downloads the zip with DownloadTask, extracts it,
 * deletes the archive and then calls the listener. Tapping the card shows an interstitial and asks
 * MainActivity to open the pack. The context, activity, pack list, storage path and clicked
 * positions are static, so all instances share them and each construction or download overwrites
 * them.
 */
package motivation.sticker.fizz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import motivation.sticker.fizz.R;
import motivation.sticker.fizz.StickerStore;
import motivation.sticker.fizz.activity.MainActivity;
import motivation.sticker.fizz.utlity.AdsHelper;
import motivation.sticker.fizz.utlity.ApiConstants;
import motivation.sticker.fizz.utlity.DownloadTask;
import motivation.sticker.fizz.utlity.MyApplication;

import net.lingala.zip4j.core.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for showing the sticker packs.
 */

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position of the row whose add button or card was clicked most recently.
     */
    public static int lastPosition = 0;
    /**
     * Holds the zip returned by the last finished download; unzipDownload reads it, so it must be
     * set before that call.
     */
    private File downloadFile;
    /**
     * Position of the row whose card was clicked most recently, stored just before
     * MainActivity.openSelectedPack is called.
     */
    public static int pendingPosition = 0;

    /**
     * Extraction target for unzipDownload; it starts as /sdcard and is replaced by the sticker
     * directory path when a download finishes.
     */
    private static String storagePath = "/sdcard";
    private static Context context;

    /**
     * Each object needs name, identifier and publisher, plus a stickers array whose entries have
     * image_file. A missing name, identifier or publisher ends the bind at that point. A missing
     * stickers array or image_file only stops the preview images.
     */
    public static ArrayList<JSONObject> packs;
    public static Activity activity;

    public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    public int columns = 4;
    public int offset = 0;

    public interface StickerAddListener {
        void onAddButtonClicked(String identifier, String name);
    }

    private StickerAddListener listener;

    /**
     * Leaves the static context, activity and packs as the last full construction set them, and
     * the listener stays null.
     */
    public StickerAdapter() {
    }

    public StickerAdapter(Context ctx, Activity act, ArrayList<JSONObject> packs, StickerAddListener listener) {
        context = ctx;
        activity = act;
        // Assigns the static pack list, so every instance sees this list.
        this.packs = packs;

        this.listener = listener;
    }

    /**
     * Set to the sticker directory path when a download finishes.
     */
    String cachePath = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            viewHolder = createStickerViewHolder(parent, inflater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createStickerViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v;
        StickerViewHolder viewHolder = null;
        try {
            v = inflater.inflate(R.layout.fizz_list_category, parent, false);
            viewHolder = new StickerViewHolder(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {

            // Replaces the thread's StrictMode policy with one that permits everything, so the
            // file existence checks during binding are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            final StickerViewHolder holder = (StickerViewHolder) viewHolder;

            JSONObject pack = packs.get(i);
            final String name = pack.getString("name");
            final String identifier = pack.getString("identifier");
            // Added packs get the ic_added icon and lose their click listener. Recycled rows can
            // therefore never keep a handler from another pack.
            if (StickerStore.isPackAdded(context, identifier)) {
                holder.addButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_added));
                holder.addButton.setClickable(false);
                holder.addButton.setOnClickListener(null);
            } else {
                holder.addButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add));
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Before choosing how to add the pack, this resets AdsHelper.adCounter
                            // to 1, records the clicked position, and stores the identifier in
                            // AdsHelper.adStatus.
                            MainActivity.prepareAddPack();
                            AdsHelper.adCounter = 1;
                            lastPosition = i;
                            File zipPath = new File(MyApplication.getInstance().getStickerDir().getAbsolutePath());
                            // The cached archive is <stickerDir>/<identifier>.zip; for identifier
                            // pack1 the code looks for pack1.zip in the sticker directory, and
                            // finding it skips the download.
                            File cachedFile = new File(zipPath, identifier + ".zip");

                            AdsHelper.adStatus = identifier;
                            if (cachedFile.exists()) {
                                listener.onAddButtonClicked(identifier, name);
                            } else {
                                // The remote archive URL is the stickers base URL followed by the
                                // identifier and .zip, so pack1 gives base + "pack1.zip".
                                startDownload(identifier, name, ApiConstants.stickersUrl + identifier + ".zip");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Resolves the theme's selectableItemBackground so the add button shows touch
                // feedback; this happens only on the not-added branch.
                TypedValue outValue = new TypedValue();
                holder.addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.addButton.setBackgroundResource(outValue.resourceId);
            }
            String publisher = pack.getString("publisher");
            holder.titleView.setText(name);
            holder.authorView.setText(publisher);
            try {
                // Clears previews from the previous binding, because recycled rows keep the child
                // views added earlier.
                holder.stickerContainer.removeAllViews();
                JSONArray stickers = pack.getJSONArray("stickers");
                // Previews are capped at five: a pack with eight stickers shows indices 0 to 4,
                // and a pack with three shows all three.
                for (int j = 0; j < stickers.length() && j < 5; j++) {
                    JSONObject stickerdata = stickers.getJSONObject(j);
                    final String imageFile = stickerdata.getString("image_file");
                    //dynamically add image to the container
                    ImageView imageView = new ImageView(context);
                    imageView.setMaxHeight(120);
                    imageView.setMaxWidth(120);
                    imageView.setPadding(3, 3, 3, 3);
                    // Each preview is laid out at 100 by 100 pixels with 5 pixel margins on every
                    // side.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (100, 100);
                    params.setMargins(5, 5, 5, 5);

                    //setting image resource
                    RequestOptions r = new RequestOptions();
                    r.placeholder(R.drawable.loader);
                    String stringurl = ApiConstants.stickersUrl + identifier + "/" + imageFile;
                    Log.d("stringurl", "" + stringurl);
                    File dynamicImage = new File(MyApplication.getInstance().getStickerDir().getAbsolutePath() + "/" + identifier + "/" + imageFile);
                    // An image already extracted to <stickerDir>/<identifier>/<image_file> is
                    // loaded from disk; otherwise it is fetched from the same relative path under
                    // the stickers base URL.
                    if (dynamicImage.exists()) {
                        Uri uri = Uri.fromFile(dynamicImage);
                        Glide.with(context).applyDefaultRequestOptions(r).load(uri).thumbnail(Glide.with(context).load(R.drawable.loader)).into(imageView);
                    } else {
                        // Spaces are percent-encoded only in this remote URL, so image_file "happy
                        // cat.webp" becomes happy%20cat.webp, while the logged stringurl above
                        // keeps the raw space.
                        String url = (ApiConstants.stickersUrl + identifier + "/" + imageFile).replace(" ", "%20");
                        Glide.with(context).applyDefaultRequestOptions(r).load(url).thumbnail(Glide.with(context).load(R.drawable.loader)).into(imageView);
                    }
                    imageView.setLayoutParams(params);
                    //add image into parent
                    holder.stickerContainer.addView(imageView);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // A card tap shows an interstitial first, then stores the position in both static
            // fields before asking MainActivity to open the selected pack.
            holder.card.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        //call interstitial ad interface
                        AdsHelper.showInterstitial(context);
                        lastPosition = i;
                        pendingPosition = i;
                        MainActivity.openSelectedPack();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a DownloadTask for the zip URL, passing it the identifier and the sticker directory.
     * The callback extracts the archive and only then notifies the add listener, so if extraction
     * fails a short error toast appears and the pack is not passed on.
     */
    private void startDownload(final String identifier, final String name, String url) {
        try {
            String cachePath = MyApplication.getInstance().getStickerDir().getAbsolutePath();
            DownloadTask task = new DownloadTask(identifier, cachePath, context, new DownloadTask.DownloadListener() {
                @Override
                public void onDownloaded(File file) {
                    try {
                        Log.i("", "file download completed");
                        downloadFile = file;
                        StickerAdapter.this.cachePath = MyApplication.getInstance().getStickerDir().getAbsolutePath();

                        // Points the static extraction target at the sticker directory, so
                        // unzipDownload extracts there rather than to the /sdcard default.
                        storagePath = StickerAdapter.this.cachePath;
                        ensureDirectory("");
                        unzipDownload();
                        listener.onAddButtonClicked(identifier, name);
                        Log.i("", "file unzip completed");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Some Error Occured", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.execute(new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry of downloadFile into storagePath with zip4j, then deletes the archive
     * and broadcasts a media scan for its path. Extraction errors are logged and rethrown wrapped
     * in a new Exception. A failure while deleting the file or sending the broadcast is only
     * printed.
     */
    public void unzipDownload() throws Exception {
        try {
            ZipFile zipFile = new ZipFile(downloadFile);
            zipFile.extractAll(storagePath);
            Log.i("UNZIPUTIL", "Finished unzip");
            try {
                if (downloadFile.exists()) {
                    downloadFile.delete();
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(downloadFile);
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("UNZIPUTIL", "Unzip Error", e);
            throw new Exception(e);
        }
    }

    /**
     * Creates the given path, with any missing parents, when it is not already a directory; the
     * result of mkdirs is not checked.
     */
    private void ensureDirectory(String dir) {
        File f = new File(dir);
        Log.i("UNZIPUTIL", "creating dir " + dir);
        if (dir.length() >= 0 && !f.isDirectory()) {
            f.mkdirs();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null pack list throws here and is reported as zero rows.
            return packs.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    protected class StickerViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public LinearLayout stickerContainer;
        public CardView card;
        public ImageView addButton;
        public TextView titleView, authorView;

        /**
         * Looks up the row's views once by id. Each cast requires the layout to use the matching
         * widget type, or holder creation fails and returns null.
         */
        public StickerViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.llMain);
            stickerContainer = (LinearLayout) itemView.findViewById(R.id.llSticker);
            card = (CardView) itemView.findViewById(R.id.cv);
            addButton = (ImageView) itemView.findViewById(R.id.ivAdd);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            authorView = (TextView) itemView.findViewById(R.id.tvAuthor);
        }
    }

}
