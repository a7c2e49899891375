/*
 * Shows the images held in the application's image list as thumbnails, each with remove and edit
 * controls. Rows read straight from MyApplication.getImages(), so removing or swapping acts on
 * that shared list and the adapter only notifies RecyclerView. Remove deletes a copied "sel_img"
 * file, drops the entry, reports it through the OnItemClickListener and redraws all rows. The edit
 * button and a tap on the thumbnail both record MyApplication.editImagePosition and open
 * PhotoEditDialog for that image. deleteSelectedFile works from the image directory instead of the
 * list, rebuilding the frame order to find which file to delete.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvaza.photovideomaker.MyApplication;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import app.locale.FileUtils;
import app.locale.PhotoEditDialog;
import app.media.model.ImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ThumbViewHolder> {

    /**
     * When true, edit and thumbnail taps only show a "please wait" toast; the remove handler does
     * not read it.
     */
    public boolean busy;
    public MyApplication app;
    public com.bumptech.glide.RequestManager requestManager;
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<ImageData> items;
    /**
     * Optional; the remove handler skips it when null.
     */
    public OnItemClickListener<Object> listener;

    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        public View clickableView;
        public ImageView editButton;
        public ProgressBar loadingBar;
        public View rootView;
        public ImageView removeButton;
        public ImageView thumbView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.loadingBar = itemView.findViewById(R.id.pbImageLoading);
            this.thumbView = itemView.findViewById(R.id.ivThumb);
            this.removeButton = itemView.findViewById(R.id.ivRemove);
            this.editButton = itemView.findViewById(R.id.ivEdit);
            this.clickableView = itemView.findViewById(R.id.clickableView);
        }
    }

    public SelectedImageAdapter(Context context) {
        busy = false;
        this.context = context;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.requestManager = com.bumptech.glide.Glide.with(context);
        // Keeps a reference to the application's list rather than a copy, but getItemCount and the
        // click handlers re-query app.getImages(), so both must stay the same list.
        this.items = this.app.getImages();
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, final int position) {
        // Recycled views may have been hidden by onCreateViewHolder, so every bound row is made
        // visible again.
        holder.rootView.setVisibility(View.VISIBLE);
        final ImageData data = getItem(position);
        com.bumptech.glide.DrawableTypeRequest<android.net.Uri> requestBuilder = this.requestManager.load(data.uri);
        // Glide caches the source data on disk rather than the resized result, so rebinding the
        // same URI can reuse it.
        requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        requestBuilder.into(holder.thumbView);
        // With start and end frames, the first and last items cannot be removed
        if (MyApplication.isTitleAdded) {
            // With title frames and 6 items, rows 1 to 4 show a remove button and rows 0 and 5 do
            // not. With 4 or fewer items no row shows one, so at least two images stay between the
            // frames.
            if (position == 0 || position == getItemCount() - 1 || getItemCount() <= 4) {
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.removeButton.setVisibility(View.VISIBLE);
            }
        } else if (getItemCount() <= 2) {
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }

        holder.editButton.setVisibility(View.VISIBLE);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible loading bar means this row's image is still being processed, so
                // removal waits until it finishes.
                if (holder.loadingBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SelectedImageAdapter.this.context, R.string.please_wait_untill_this_process_compelete, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Keeps selectedIndex in range after the list shrinks. With selectedIndex 5 and
                // position 3 removed it becomes min(5, 2) = 2; removing position 0 always gives 0.
                app.selectedIndex = Math.min(app.selectedIndex, Math.max(0, position - 1));
                MyApplication.isImageListChanged = true;
                // The copied file must be deleted before removeImage, while position still
                // points at its entry.
                if (app.getImages().get(position).imagePath.contains("sel_img")) {
                    FileUtils.deleteFile(app.getImages().get(position).imagePath);
                }
                app.removeImage(position);
                // The removed index travels as a string tag on the view, since the ImageData
                // passed to the listener does not carry its position.
                v.setTag(position + "");
                if (listener != null) {
                    listener.onItemClick(v, data);
                }
                // A full refresh is needed because every later row shifts down by one, and its
                // click handlers hold the position captured at bind time.
                SelectedImageAdapter.this.notifyDataSetChanged();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    Toast.makeText(SelectedImageAdapter.this.context, R.string.please_wait_untill_this_process_compelete, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (holder.loadingBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SelectedImageAdapter.this.context, R.string.please_wait_untill_this_process_compelete, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Tells the edit flow which entry of the shared list the dialog is working on; the
                // index is the one captured when the row was bound.
                MyApplication.editImagePosition = position;
                PhotoEditDialog.newInstance(app.getImages().get(position).imagePath, app.getImages().get(position).uri).show((Activity) SelectedImageAdapter.this.context);
            }
        });
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    Toast.makeText(SelectedImageAdapter.this.context, R.string.please_wait_untill_this_process_compelete, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (holder.loadingBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SelectedImageAdapter.this.context, R.string.please_wait_untill_this_process_compelete, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same path as the edit button, so a tap anywhere on the thumbnail opens the same
                // editor.
                MyApplication.editImagePosition = position;
                PhotoEditDialog.newInstance(app.getImages().get(position).imagePath, app.getImages().get(position).uri).show((Activity) SelectedImageAdapter.this.context);
            }
        });
    }

    public void setListener(OnItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts the shared list on every call, so the count follows additions and removals made
        // elsewhere.
        return this.app.getImages().size();
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.grid_selected_item, parent, false);
        ThumbViewHolder holder = new ThumbViewHolder(view);
        // Views whose type is 1 start invisible; onBindViewHolder makes every bound row visible
        // again.
        if (getItemViewType(viewType) == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    /**
     * Swaps the two entries in the shared list, then lets RecyclerView animate the move. For
     * example, dragging row 2 onto row 3 exchanges those two images.
     */
    public synchronized void swapItems(int item1, int item2) {
        Collections.swap(this.app.getImages(), item1, item2);
        notifyItemMoved(item1, item2);
    }

    // Rebuilds the frame order (start frame, images, end frame) and deletes the copied image at the position
    public final void deleteSelectedFile(int position) {

        File imageDir = FileUtils.getImageDirectory();
        ArrayList<String> framePathList = new ArrayList();

        ArrayList<String> videoFrameList = new ArrayList();
        // Files are sorted into three groups by name prefix: a Start_frame_ file, an End_frame_
        // file and everything else.
        if (imageDir.isDirectory()) {
            File[] imageFiles = imageDir.listFiles();
            if (imageFiles.length != 0) {

                String startFramePath = null;
                String endFramePath = null;
                for (int j = 0; j < imageFiles.length; j++) {
                    if (imageFiles[j].getName().startsWith("Start_frame_")) {
                        // If several files share a frame prefix, the last one listed is kept.
                        startFramePath = imageFiles[j].getAbsolutePath();
                        continue;
                    }
                    if (imageFiles[j].getName().startsWith("End_frame_")) {
                        endFramePath = imageFiles[j].getAbsolutePath();
                        continue;
                    }
                    framePathList.add(imageFiles[j].getAbsolutePath());
                }
                // A frame that is not in use takes no slot, so positions stay on the images.
                if (startFramePath != null) videoFrameList.add(startFramePath);
                videoFrameList.addAll(framePathList);
                if (endFramePath != null) videoFrameList.add(endFramePath);
                // Without a middle file there is nothing to delete.
                if(!framePathList.isEmpty()) {
                    // position counts the start frame when one exists. For example, with a start
                    // frame and three images, position 1 is the first image. The file is deleted
                    // only if its path contains "sel_img".
                    if (videoFrameList.get(position).contains("sel_img")) {
                        FileUtils.deleteFile(videoFrameList.get(position));
                    }
                }
            }
        }
    }

    public ImageData getItem(int position) {
        // A position beyond the list yields a blank ImageData instead of an exception.
        if (this.items.size() > position) {
            return this.items.get(position);
        }
        return new ImageData();
    }
}
