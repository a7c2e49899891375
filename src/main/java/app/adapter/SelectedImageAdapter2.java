/*
 * Shows the images in the shared application image list as a list of selected thumbnails with
 * remove buttons, followed by invisible trailing cells. Every count, view type and bind reads
 * app.getImages() directly, so the adapter keeps no copy and changes made elsewhere show only
 * after a notify call. The remove handler edits that list, the activity's static selection list
 * and possibly a file on disk, then calls the optional listener and rebinds every row. Which rows
 * offer removal depends on the image count, carousel mode and the activity's minimumRequired flag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.locale.FileUtils;
import app.media.model.ImageData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.ImageSelectionActivity;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.util.ArrayList;

public class SelectedImageAdapter2 extends RecyclerView.Adapter
        <SelectedImageAdapter2.SelectedViewHolder> {
    private LayoutInflater inflater;
    private ImageSelectionActivity activity;
    private RequestManager requestManager;
    private MyApplication app;

    private OnItemClickListener<Object> listener;

    /**
     * When true, getItemCount and getItemViewType drop the 20 trailing cells, and every row is an
     * image row.
     */
    public boolean noPlaceholders = false;

    /**
     * The context is cast to ImageSelectionActivity, so the adapter can only be built from that
     * activity. Its minimumRequired flag drives the minimum-size rules below.
     */
    public SelectedImageAdapter2(Context context) {
        this.activity = (ImageSelectionActivity) context;
        this.app = MyApplication.getInstance();
        inflater = LayoutInflater.from(context);
        requestManager = Glide.with(context);
    }

    public void setListener(OnItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedViewHolder holder = new SelectedViewHolder(root);
        if (getItemViewType(viewType) == 1) {
            root.setVisibility(View.INVISIBLE);
        } else {
            root.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectedViewHolder holder, int position) {
        // Trailing cells return before any listener is attached, so only image rows get click
        // handlers.
        if (getItemViewType(position) == 1) {
            holder.root.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.root.setVisibility(View.VISIBLE);
        }
        ImageData image = getItem(position);
        requestManager.load(image.uri).into(holder.thumb);
        if (isMinimumSize()) {
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }

        // In carousel mode the first and last images are never removable, and no image is
        // removable at 4 or fewer. For example, 5 images show the button only at positions 1 to 3.
        // Outside carousel mode the button shows only while more than 2 images remain.
        if (false
                || (MyApplication.isCarouselMode
                && (position == 0
                || position == app.getImages().size() - 1
                || app.getImages().size() <= 4))
                || (!MyApplication.isCarouselMode
                && app.getImages().size() <= 2)
                ) {
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }
        // The handler captures the bind-time position and image. The notifyDataSetChanged at its
        // end rebinds every row, so the captured positions are refreshed after each removal.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pulls the selected index back so it stays inside the shorter list. With
                // selectedIndex 5 and position 3 it becomes min(5, 2) = 2, and removing position 0
                // gives 0.
                if (activity.minimumRequired) {
                    app.selectedIndex =
                            Math.min(app.selectedIndex,
                                    Math.max(0, position - 1));
                }
                // The static selection list is trimmed at the same position only while editing,
                // only when it has that many entries, and only when its entry there is still in
                // the app image list.
                if (ImageSelectionActivity.isEditingSelection
                        && position
                        < ImageSelectionActivity.selectedImages.size()
                        && app.getImages().contains(ImageSelectionActivity.selectedImages.get(position))) {
                    ImageSelectionActivity.selectedImages.remove(position);
                }

                // The path is read from the entry at this position, so this has to run before
                // removeImage shifts the list.
                if (app.getImages().get(position).imagePath.contains("sel_img")) {
                    FileUtils.deleteFile(app.getImages().get(position).imagePath);
                }
                app.removeImage(position);
                if (listener != null) {
                    listener.onItemClick(v, image);
                }
                // Checked after removal, so going from 4 to 3 images while a minimum is required
                // shows the warning.
                if (isMinimumSize()) {
                    Toast.makeText(activity, R.string.at_least_3_images_require_if_you_want_to_remove_this_images_than_add_more_images_, Toast.LENGTH_LONG).show();
                }
                notifyDataSetChanged();
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = app.getImages().size();
        if (noPlaceholders) {
            return size;
        } else {
            return size
                    + 20; // invisible placeholder cells after the selected images
        }
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        if (noPlaceholders) {
            return 0;
        }
        // With images present, any position at or past the image count is type 1. For example, 5
        // images give 25 rows, and positions 5 to 24 are hidden cells.
        if (position >= app.getImages().size()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns a new empty ImageData instead of throwing for positions past the list, such as the
     * trailing cells.
     */
    public ImageData getItem(int position) {
        ArrayList<ImageData> images = app.getImages();
        if (images.size() <= position) {
            return new ImageData();
        }
        return images.get(position);
    }

    /**
     * True when at most 3 images remain and the activity requires a minimum. The remove handler
     * checks it after each removal.
     */
    private boolean isMinimumSize() {
        return
                app.getImages().size() <= 3
                        && activity.minimumRequired;
    }

    /**
     * Keeps the root view, used to hide trailing cells, plus the thumbnail and the remove and edit
     * icons from the grid_selected_item layout.
     */
    public class SelectedViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        ImageView editButton;
        ImageView removeButton;
        View root;

        public SelectedViewHolder(View view) {
            super(view);
            root = view;
            thumb = (ImageView) view.findViewById(R.id.ivThumb);
            removeButton = (ImageView) view.findViewById(R.id.ivRemove);
            editButton = (ImageView) view.findViewById(R.id.ivEdit);
        }
    }

    // Deletes the frame file at the given position when it is a selected image
    private void deleteSelectedAt(int position) {

        // Frame files are ordered as start frame, then the other frames in listFiles order, then
        // the end frame. The position is looked up in that order. A missing start or end frame
        // takes no slot.
        File imageDir = FileUtils.getImageDirectory();
        ArrayList<String> framePathList = new ArrayList<>();
        ArrayList<String> videoFrameList = new ArrayList<>();

        String startFramePath = null, endFramePath = null;
        if (imageDir.isDirectory()) {
            File[] imageFiles = imageDir.listFiles();
            // An empty directory ends the method before any list is built.
            if (imageFiles.length == 0) {
                return;
            }
            for (int i = 0; i < imageFiles.length; i++) {
                // A later file with the same prefix replaces an earlier one, so at most one start
                // frame and one end frame are kept.
                if (imageFiles[i].getName().startsWith("Start_frame_")) {
                    startFramePath = imageFiles[i].getAbsolutePath();
                } else if (imageFiles[i].getName().startsWith("End_frame_")) {
                    endFramePath = imageFiles[i].getAbsolutePath();
                } else {
                    framePathList.add(imageFiles[i].getAbsolutePath());
                }
            }
            if (startFramePath != null) videoFrameList.add(startFramePath);
            videoFrameList.addAll(framePathList);
            if (endFramePath != null) videoFrameList.add(endFramePath);
            // Only files whose path contains "sel_img" are deleted. The check requires at
            // least one frame besides the start and end entries.
            if (!framePathList.isEmpty() && videoFrameList.get(position).contains("sel_img")) {
                FileUtils.deleteFile(videoFrameList.get(position));
            }
        }

    }
}
