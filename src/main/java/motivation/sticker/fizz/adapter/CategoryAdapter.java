/*
 * Shows a grid of image thumbnails, one row per URL in the list given to the constructor, loading
 * each with Glide behind a loader placeholder. The context, activity and URL list are held in
 * static fields, so constructing another instance replaces them for every instance. RecyclerView
 * calls onCreateViewHolder, which inflates each row through createCategoryViewHolder, and then
 * onBindViewHolder, which loads the image for that position. getItemCount sizes the list from the
 * same URL list.
 */
package motivation.sticker.fizz.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import motivation.sticker.fizz.R;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String storageRoot = "/sdcard";
    private static Context context;
    public static Activity activity;
    public static String label = "";
    /**
     * Shared by all instances and reassigned by each constructor; both the item count and the
     * image bound at each position come from it.
     */
    private static ArrayList<String> imageUrls;


    private boolean loaded = false;
    public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    public int columns = 4;
    public int position = 0;

    public CategoryAdapter(Context ctx, Activity act, ArrayList<String> links) {
        context = ctx;
        activity = act;
        imageUrls = links;
    }

    String filter = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            viewHolder = createCategoryViewHolder(parent, inflater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null when inflation or holder creation threw, because the exception is only
        // printed.
        return viewHolder;
    }

    private RecyclerView.ViewHolder createCategoryViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v;
        CategoryViewHolder viewHolder = null;
        try {
            v = inflater.inflate(R.layout.byselect_list_category, parent, false);
            viewHolder = new CategoryViewHolder(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            try {
                RequestOptions r = new RequestOptions();
                r.placeholder(R.drawable.loader);
                // The loader drawable serves both as the placeholder and as a thumbnail request
                // shown until the URL image arrives.
                Glide.with(context).applyDefaultRequestOptions(r).load(imageUrls.get(position)).thumbnail(Glide.with(context).load(R.drawable.loader)).into(holder.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // If the URL list is null, the resulting exception is caught and the list reports zero
            // items.
            return imageUrls.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    protected class CategoryViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView thumbnail;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // Both lookups are cast directly, so the layout must supply a LinearLayout for llMain
            // and an ImageView for ivSticker; otherwise the cast throws and
            // createCategoryViewHolder returns null.
            container = (LinearLayout) itemView.findViewById(R.id.llMain);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivSticker);
        }
    }
}
