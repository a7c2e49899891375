/*
 * Shows a fixed strip of twelve rounded thumbnails taken from ImageEditorActivity.previewBitmaps.
 * The selected one is outlined in the app theme colour and the rest get a transparent border.
 * setSelectedPosition moves the highlight by asking RecyclerView to rebind the old and new rows,
 * and onBindViewHolder then redraws both image and border through refreshBorder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvaza.photovideomaker.activity.ImageEditorActivity;
import com.zenvaza.photovideomaker.view.RoundedImageView;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    /**
     * Starts at 0, so the first thumbnail is outlined before any selection is made;
     * setSelectedPosition treats -1 as no current selection.
     */
    public int selectedPosition = 0;

    public Context context;

    public LayoutInflater inflater;

    public GalleryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        holder.refreshBorder(position);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(this.inflater.inflate(R.layout.gallery_image_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count stays at twelve however many preview bitmaps exist.
        return 12;
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView previewImage;

        public GalleryViewHolder(View gallery_item_layout) {
            super(gallery_item_layout);
            this.previewImage = (RoundedImageView) gallery_item_layout.findViewById(R.id.gallery_image_preview_item);
        }

        public final void refreshBorder(int position) {
            // Rows beyond the end of previewBitmaps get no new image, only a border update.
            if (position < ImageEditorActivity.previewBitmaps.size()) {
                this.previewImage.setImageBitmap(ImageEditorActivity.previewBitmaps.get(position));
            }
            int color;
            if (GalleryAdapter.this.selectedPosition == position) {
                color = GalleryAdapter.this.context.getResources().getColor(R.color.app_theme_color);
            } else {
                color = Color.TRANSPARENT;
            }
            this.previewImage.setBorderColor(color);
        }
    }

    public void setSelectedPosition(int position) {
        // The old row is refreshed so its border is redrawn transparent. For example, moving from
        // 3 to 5 rebinds row 3 and then row 5.
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition);
        }
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
        }
        // Runs even when position equals the current selection, so tapping the selected item
        // simply rebinds it.
        notifyItemChanged(position);
    }
}
