/*
 * Lists every font file named in StickerResources.fontFiles as a row whose text is drawn in that
 * typeface, loaded from the app's "fonts/" asset folder. Tapping a row loads the typeface again
 * and hands it to the host. In a NewTitleActivity it goes through the TypefaceListener, and in an
 * ImageEditorActivity it goes straight to applyTypeface. Any other context ignores the tap.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TypefaceListener;
import app.locale.StickerResources;

import com.zenvaza.photovideomaker.activity.ImageEditorActivity;
import com.zenvaza.photovideomaker.activity.NewTitleActivity;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    public Context context;
    /**
     * Only read when the host is a NewTitleActivity, and then it must be set through setListener
     * before a row is tapped.
     */
    public TypefaceListener listener;

    public class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView fontView;

        public FontViewHolder(View view) {
            super(view);
            this.fontView = (TextView) view.findViewById(R.id.tvFonts);
        }
    }

    public FontAdapter(Context context) {
        this.context = context;
    }

    public void setListener(TypefaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        // Each bind builds a new Typeface from the asset path. For example, position 2 reads
        // "fonts/" followed by fontFiles[2], the same array whose length getItemCount reports.
        Typeface type = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + StickerResources.fontFiles[position]);
        holder.fontView.setTypeface(type);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The font is picked by the position captured when the row was bound, not by the
                // holder's current position.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + StickerResources.fontFiles[position]);
                if (context instanceof NewTitleActivity) {
                    listener.setTypeface(typeface);
                } else if (context instanceof ImageEditorActivity) {
                    ((ImageEditorActivity) context).applyTypeface(typeface);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry in the font file array.
        return StickerResources.fontFiles.length;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_font_style_raw, parent, false);
        return new FontViewHolder(view);
    }
}
