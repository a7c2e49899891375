/*
 * Shows a grid of sticker images from a list of drawable resource ids, loaded with Glide. A tap
 * sends the chosen id to the host. In a NewTitleActivity it goes to the TypefaceListener's
 * onStickerPicked, and in an ImageEditorActivity it goes to addSticker. Any other context ignores
 * the tap. The list given to the constructor is kept as the same object, so changes to it appear
 * once the adapter is notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TypefaceListener;

import com.zenvaza.photovideomaker.activity.ImageEditorActivity;
import com.zenvaza.photovideomaker.activity.NewTitleActivity;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    public Context context;
    public TypefaceListener listener;
    /**
     * Drawable resource ids; each entry is both the image shown in its row and the value reported
     * when that row is tapped.
     */
    public ArrayList<Integer> stickerIds;

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView stickerView;

        public StickerViewHolder(View view) {
            super(view);
            this.stickerView = (ImageView) view.findViewById(R.id.ivSticker);
        }
    }

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
    }

    public void setListener(TypefaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        // Glide treats the Integer as a resource id and loads that drawable into the row.
        com.bumptech.glide.Glide.with(this.context).load(this.stickerIds.get(position)).into(holder.stickerView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host type decides the route, so the same adapter serves both editors.
                if (context instanceof NewTitleActivity) {
                    // In NewTitleActivity the chosen resource id is passed to onStickerPicked, so the
                    // listener must be set before items are tapped.
                    listener.onStickerPicked(stickerIds.get(position).intValue());
                } else if (context instanceof ImageEditorActivity) {
                    ((ImageEditorActivity) context).addSticker(stickerIds.get(position).intValue());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per resource id.
        return this.stickerIds.size();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's own context rather than the parent's.
        return new StickerViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_stickers_raw, parent, false));
    }
}
