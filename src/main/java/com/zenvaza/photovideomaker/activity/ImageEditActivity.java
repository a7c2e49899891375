/*
 * The grid shows the shared list in MyApplication through SelectedImageAdapter, so every reorder
 * changes the list that other screens read. An album launch replaces that list before the adapter
 * is built. Drags swap items step by step and set isImageListChanged, and the grid is rebound
 * after each drop and each return to this screen.
 */
package com.zenvaza.photovideomaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.adapter.SelectedImageAdapter;
import app.locale.FileUtils;
import app.media.model.ImageData;

/**
 * Arrange screen: the selection (MyApplication.getImages()) in a grid; drag to reorder, remove, tap
 * or edit to open PhotoEditDialog; Next goes on to the preview. Opened from the album with
 * "VideoAlbum" = true and "VideoAlbumName", it first reloads that video's photos from the hidden
 * ".<name>" folder kept next to the videos.
 */
public class ImageEditActivity extends AppCompatActivity {

    public SelectedImageAdapter adapter;
    public ItemTouchHelper.Callback dragCallback;
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        app = MyApplication.getInstance();
        if (getIntent().getBooleanExtra("VideoAlbum", false)) {
            // Runs before the adapter is created, so the first bind already shows the project's
            // photos.
            loadProject(getIntent().getStringExtra("VideoAlbumName"));
        }

        RecyclerView list = findViewById(R.id.rvSelectedImages);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SelectedImageAdapter(this);
        list.setAdapter(adapter);
        // Dragging is allowed in all four directions because a grid item can move to any
        // neighbour. The swipe flags are 0, so swiping never removes an item and onSwiped stays
        // empty.
        dragCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Each onMove step swaps the dragged item with the one under it; dragging item 0
                // to slot 2 may run as 0↔1 and then 1↔2.
                adapter.swapItems(from.getAdapterPosition(), to.getAdapterPosition());
                MyApplication.isImageListChanged = true;
                // Returning true tells ItemTouchHelper the move took place, so it keeps tracking
                // the view at its new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // rebinds after the drop, so every row's buttons act on its new position
                adapter.notifyDataSetChanged();
            }
        };
        new ItemTouchHelper(dragCallback).attachToRecyclerView(list);

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImageEditActivity.this, PreviewActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the editor may have replaced a photo
        adapter.notifyDataSetChanged();
    }

    /** Makes the photos kept in the finished video's ".<name>" folder the selection, in name order. */
    public void loadProject(String name) {
        ArrayList<File> files = new ArrayList<>();
        // collectImages also walks subfolders, so photos in nested folders join the selection too.
        collectImages(new File(FileUtils.outputDir, "." + name), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // numbered copies (0.jpg, 1.jpg, ... 10.jpg) in number order
                int c = Long.compare(number(a), number(b));
                // The name number wins over plain path order: "2.jpg" (2) comes before "10.jpg"
                // (10), though "10.jpg" sorts first as a string. Equal numbers fall back to the
                // path.
                return c != 0 ? c : a.getPath().compareTo(b.getPath());
            }
        });
        // Whatever was selected before is dropped; the project's photos become the whole
        // selection.
        app.getImages().clear();
        for (File file : files) {
            ImageData image = new ImageData();
            image.imagePath = file.getAbsolutePath();
            image.uri = Uri.fromFile(file);
            app.getImages().add(image);
        }
        MyApplication.isTitleAdded = false;
        MyApplication.isImageListChanged = true;
    }

    private static long number(File file) {
        // Every digit in the name is joined into one number, so "img_1_2.jpg" gives 12. A name
        // with no digits, or with more than 17, gets Long.MAX_VALUE and sorts after the numbered
        // ones.
        String digits = file.getName().replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 17 ? Long.MAX_VALUE : Long.parseLong(digits);
    }

    private static void collectImages(File dir, ArrayList<File> out) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder; then nothing is added, and a
        // project whose hidden folder is gone loads as an empty selection.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so ".JPG" or ".PNG" match as well.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectImages(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(file);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving keeps the reordering, because every change was made directly on the shared
            // list.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
