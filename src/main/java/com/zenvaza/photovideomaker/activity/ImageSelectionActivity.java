/*
 * Lets the user build the photo selection shared through MyApplication, so the list outlives this
 * screen and is what later screens read. Albums are loaded once if the app has none yet, and the
 * first album is shown. Tapping an album calls showFolder, which sets currentFolder and refreshes
 * both the album row and the photo grid. Tapping a photo calls addImage, which appends a copy to
 * the shared list, scrolls the tray to it and updates the count. Done requires at least three
 * photos, saves the list through FileUtils, then replaces this screen with ImageEditActivity.
 */
package com.zenvaza.photovideomaker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import java.util.ArrayList;
import java.util.List;

import app.adapter.OnItemClickListener;
import app.adapter.SelectedImageAdapter2;
import app.locale.FileUtils;
import app.media.model.ImageData;

/**
 * Picks the project's photos: the device's albums, the photos of the chosen album and the tray of
 * the selection (MyApplication.getImages()). Extra "NEW_OR_OLD": "New" starts empty, "Old" brings
 * back the copies of the previous selection. Done keeps the selection and opens the arrange screen.
 */
public class ImageSelectionActivity extends AppCompatActivity {

    public static boolean isEditingSelection;
    public static List<ImageData> selectedImages = new ArrayList<>();

    // The tray keeps at least three photos.
    public boolean minimumRequired = true;

    /**
     * Holds the shared selection in app.getImages(); every count, add and save in this class goes
     * through it.
     */
    private MyApplication app;
    private SelectedImageAdapter2 selectedAdapter;
    private RecyclerView selectedList;
    private TextView countView;
    /**
     * Stays null until showFolder runs, and stays null if the device has no albums; ImageAdapter
     * then reports zero items.
     */
    private String currentFolder;
    private final AlbumAdapter albumAdapter = new AlbumAdapter();
    private final ImageAdapter imageAdapter = new ImageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        app = MyApplication.getInstance();
        // The albums are loaded only when the list is empty, so a device with no albums runs
        // initImages again on every creation.
        if (app.getImageFolders().isEmpty()) {
            app.initImages();
        }

        // a recreated screen (rotation) keeps the selection made so far
        if (savedInstanceState == null) {
            // A fresh start drops any earlier selection; only "Old" refills it, so "New", any
            // other value or a missing extra leaves the tray empty.
            app.getImages().clear();
            if ("Old".equals(getIntent().getStringExtra("NEW_OR_OLD"))) {
                app.getImages().addAll(FileUtils.loadSelection());
            }
        }

        RecyclerView albumList = findViewById(R.id.rvAlbum);
        albumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumList.setAdapter(albumAdapter);

        RecyclerView imageList = findViewById(R.id.rvImageAlbum);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(imageAdapter);

        selectedList = findViewById(R.id.rvSelectedImage);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedImageAdapter2(this);
        // Whatever click the tray's adapter reports, the count is re-read from app.getImages().
        selectedAdapter.setListener(new OnItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object o) {
                updateCount();
            }
        });
        selectedList.setAdapter(selectedAdapter);

        countView = findViewById(R.id.tvImageCount);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        // With no albums nothing is shown and the grid stays empty.
        if (!app.getImageFolders().isEmpty()) {
            showFolder(app.getImageFolders().get(0));
        }
        // Needed on start because a restored or reloaded selection may already hold photos.
        updateCount();
    }

    /** Shows the photos of one album. */
    public void showFolder(String folder) {
        // Both adapters refresh: the album row moves its highlight, and the grid switches to the
        // new album's photos.
        currentFolder = folder;
        albumAdapter.notifyDataSetChanged();
        imageAdapter.notifyDataSetChanged();
    }

    /** Adds a photo at the end of the selection. */
    public void addImage(ImageData image) {
        // A new ImageData gets only the path and uri, so the tray entry is its own object; tapping
        // the same photo twice adds two entries.
        ImageData data = new ImageData();
        data.imagePath = image.imagePath;
        data.uri = image.uri;
        app.getImages().add(data);
        selectedAdapter.notifyDataSetChanged();
        // The list has just grown, so size - 1 is at least 0 and points at the new photo.
        selectedList.scrollToPosition(app.getImages().size() - 1);
        updateCount();
    }

    private void updateCount() {
        countView.setText(String.valueOf(app.getImages().size()));
    }

    /** Keeps the selection as copies and goes on to the arrange screen. */
    public void done() {
        // For example, two photos show the toast and the screen stays open; three or more go on.
        if (app.getImages().size() < 3) {
            Toast.makeText(this, R.string.at_least_3_images_require_if_you_want_to_remove_this_images_than_add_more_images_, Toast.LENGTH_LONG).show();
            return;
        }
        // A failed save is only logged, and the arrange screen still opens with the in-memory
        // list.
        try {
            FileUtils.saveSelection(app.getImages());
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.isImageListChanged = true;
        startActivity(new Intent(this, ImageEditActivity.class));
        // Closing here means Back from the arrange screen does not come back to the picker.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes without saving; the shared list keeps its photos until the next fresh
            // start clears it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Row of album names; the shown album is highlighted. */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String folder = app.getImageFolders().get(position);
            // The cast only works while row_album_item's root view is a TextView.
            TextView name = (TextView) holder.itemView;
            // Gives labels like "Camera (12)", where the count is the size of that album's photo
            // list.
            name.setText(folder + " (" + app.getFolderImages(folder).size() + ")");
            name.setTextColor(folder.equals(currentFolder) ? getResources().getColor(R.color.app_theme_color) : Color.DKGRAY);
            // Rebound on every bind because holders are recycled and each click must use this
            // row's folder.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolder(folder);
                }
            });
        }

        @Override
        public int getItemCount() {
            return app.getImageFolders().size();
        }
    }

    /** Grid of the shown album's photos; a tap adds the photo to the selection. */
    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_image, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding happens only when getItemCount is above zero, so currentFolder is not null
            // here.
            final ImageData image = app.getFolderImages(currentFolder).get(position);
            // The cast needs row_album_image's root to be an ImageView; Glide loads the photo from
            // its uri.
            Glide.with(ImageSelectionActivity.this).load(image.uri).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addImage(image);
                }
            });
        }

        @Override
        public int getItemCount() {
            return currentFolder == null ? 0 : app.getFolderImages(currentFolder).size();
        }
    }
}
