/*
 * Caches a list item's sticker preview image view, looked up once at construction so rebinding can
 * reuse it without searching again.
 */
package motivation.sticker.fizz;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * ViewHolder for our sticker preview.
 *
 */
public class StickerPreviewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView preview;

    StickerPreviewHolder(View itemView) {
        super(itemView);
        // The item layout must contain a SimpleDraweeView with id sticker_preview; any other view
        // type fails this cast.
        preview = (SimpleDraweeView) itemView.findViewById(R.id.sticker_preview);
    }
}
