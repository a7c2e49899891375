/*
 * Binds one thumbnail per theme id and checks the row whose id equals the app's current story
 * theme or theme id, depending on the mode fixed at construction. A tap stores the chosen theme in
 * that app field and in the static NewTitleActivity.selectedFramePosition, then calls back into
 * the owning fragment. In story mode that fragment must be a TitleFramesFragment, and otherwise a
 * PreviewFragment, or the cast fails. The notifyDataSetChanged after each tap rebinds every row,
 * so only the matching row stays checked and highlighted.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.music.ui.PreviewFragment;
import app.music.ui.TitleFramesFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.NewTitleActivity;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.util.ArrayList;

/**
 * Theme picker list. Position 1 is special in gallery mode: its thumbnail is taken from the
 * selected images, and choosing it stores theme id 0.
 */
public class ThemeAdapter2 extends
        RecyclerView.Adapter<ThemeAdapter2.ThemeViewHolder> {
    /**
     * Each id is passed to Glide's load(Integer), which treats it as a drawable resource id. It is
     * also compared with the app's stored theme id to find the checked row.
     */
    private ArrayList<Integer> themeIds;
    private Context mContext;
    private Fragment fragment;
    private boolean isStoryMode = false;
    private RequestManager requestManager;
    private MyApplication app;

    /**
     * The context comes from the fragment, so the fragment must already be attached. Glide's
     * request manager is bound to that context.
     */
    public ThemeAdapter2(ArrayList<Integer> themeIds, Fragment fragment, boolean isStoryMode) {
        this.themeIds = themeIds;
        this.mContext = fragment.getContext();
        this.isStoryMode = isStoryMode;
        this.fragment = fragment;
        this.app = MyApplication.getInstance();
        requestManager = Glide.with(mContext);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.layout_story_theme_item, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            ThemeViewHolder holder,
            final int position) {
        // In gallery mode, story mode shows the first image and the other mode shows the last
        // image. Both need a non-empty image list.
        if (position == 1) {
            if (isStoryMode) {
                if(!MyApplication.useGalleryImages) {
                    requestManager.load(themeIds.get(position)).into(holder.thumb);
                } else {
                    // This branch loads the image path parsed as a Uri straight into the view,
                    // without Glide.
                    holder.thumb.setImageURI(Uri.parse(app.getImages().get(0).imagePath));
                }
            } else {
                if (!MyApplication.useGalleryImages) {
                    requestManager.load(themeIds.get(position)).into(holder.thumb);
                } else {
                    holder.thumb.setImageURI(Uri.parse(app.getImages().get(app.getImages().size() - 1).imagePath));
                }
            }
        } else {
            requestManager.load(themeIds.get(position)).into(holder.thumb);
        }
        // The name text is hidden on every bind, so each row shows only the thumbnail and its
        // check state.
        holder.nameText.setVisibility(View.INVISIBLE);

        if (isStoryMode) {
            // The check is recomputed from the app's stored id on every bind because holders are
            // reused across positions.
            holder.checkBox.setChecked(false
                    || (themeIds.get(position) == app.storyThemeId));
        } else {
            holder.checkBox.setChecked(false
                    || (themeIds.get(position) ==
                    app.themeId));
        }

        // The background follows the checkbox: the app theme color when checked, transparent
        // otherwise. Both branches set it, so a reused holder never keeps an old highlight.
        if (holder.checkBox.isChecked()) {
            holder.parentLayout.
                    setBackgroundColor(
                    mContext.getResources()
                            .getColor(R.color.app_theme_color));
        } else {
            holder.parentLayout.setBackgroundColor(
                    mContext.getResources()
                            .getColor(
                                    R.color.transparent));
        }
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static frame position and the app theme field are both set before the
                // fragment callback runs, so the callback sees the new values.
                NewTitleActivity.selectedFramePosition = position;
                if (isStoryMode) {
                    // In gallery mode, position 1 stores 0 instead of its list id. For example,
                    // tapping position 1 gives storyThemeId 0, while tapping position 2 stores
                    // themeIds.get(2).
                    app.storyThemeId =
                            (MyApplication.useGalleryImages
                                    && position == 1) ?
                                    0 :
                                    themeIds.get(position);
                    ((TitleFramesFragment) fragment).refreshSelectedImage();
                } else {
                    app.themeId =
                            (MyApplication.useGalleryImages
                                    && position == 1) ?
                                    0 :
                                    themeIds.get(position);
                    ((PreviewFragment) fragment).updateImageSize();
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return themeIds.size();
    }

    /**
     * Holds the views from layout_story_theme_item. Only clickableView receives taps, and the
     * checkbox is set only in code.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private ImageView thumb;
        private TextView nameText;
        private View clickableView;
        private RelativeLayout parentLayout;

        ThemeViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            thumb = (ImageView) view.findViewById(R.id.ivThumb);
            nameText = (TextView) view.findViewById(R.id.tvThemeName);
            clickableView = view.findViewById(R.id.clickableView);
            parentLayout = (RelativeLayout) view.findViewById(R.id.rlItemParent);
        }
    }
}
