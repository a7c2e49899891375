/*
 * Hosts a title-frame editor. A background frame image sits under a sticker overlay, where the
 * user places captions, drawable stickers and cropped gallery images; the whole layout is then
 * flattened into a JPEG. onActivityCreated binds the views, fills the frame, sticker and font
 * lists, and then attaches listeners, in that order. The toolbar drives the editor through the
 * TimelineController methods, and StickerTouchListener reports drags and removals through the
 * TextTouchListener callbacks. selectedText is the shared state that names the caption the color
 * picker and font list act on. Static fields expose the main layout, bottom sheet and saved frame
 * path, and NewTitleActivity's static flags and selected frame position are read and written here.
 */
package app.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import app.text.TextTouchListener;
import app.text.TimelineController;
import app.text.TypefaceListener;
import app.adapter.FontAdapter;
import app.adapter.StickerAdapter;
import app.adapter.ThemeAdapter2;
import app.locale.AdBannerLoader;
import app.locale.DebugLog;
import app.locale.FileUtils;
import app.locale.StickerResources;
import app.media.editor.touch.StickerTouchListener;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.NewTitleActivity;
import com.zenvaza.photovideomaker.view.ColorPickerSeekBar;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TitleFramesFragment extends Fragment implements View.OnClickListener, TimelineController, TextTouchListener, TypefaceListener {
    private static final int PICK_IMAGE_REQUEST = 11;
    /**
     * Uses the cropper library's own request code, so onActivityResult can tell the crop result
     * apart from PICK_IMAGE_REQUEST.
     */
    private static final int CROP_IMAGE_REQUEST = com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
    /**
     * These static view references are reassigned by bindViews on every instance, so they point at
     * the most recently bound fragment's views; captureMainLayout, next and onClick read them.
     */
    public static RelativeLayout startFragmentLayout;
    public static RelativeLayout mainLayout;
    public static View bottomSheet;
    /**
     * Being static, it outlives any single instance, so saveStartFrame can delete the previous
     * file before writing a new one.
     */
    public static String startFramePath;
    public static boolean isEditing;
    /**
     * Set to the current fragment in initViews and returned by getCallback.
     */
    public static TimelineController callback;
    public EditText captionInput;
    public ColorPickerSeekBar colorPicker;
    public RecyclerView editItems;
    public ImageView deleteIcon;
    public ImageView selectedImage;
    public RecyclerView fontList;
    public FrameLayout stickerFrame;
    public ThemeAdapter2 editAdapter;
    public ImageView selectedSticker;
    public FontAdapter fontAdapter;
    public RecyclerView stickerList;
    /**
     * Only the Done action is handled and consumed by returning true; any other action returns
     * false, so the EditText keeps its default behavior. A non-empty caption becomes a new
     * TextView on the sticker frame, and the input is hidden and cleared. An empty caption only
     * shows a toast and leaves the input open.
     */
    public TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!v.getText().toString().isEmpty()) {
                    hideKeyboardAndShowTools(v);
                    addTextTo(TitleFramesFragment.this, v.getText().toString());
                    captionInput.setVisibility(View.GONE);
                    captionInput.setText("");
                } else {
                    hideKeyboardAndShowTools(v);
                    Toast.makeText(getActivity(), R.string.please_add_some_text, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        }
    };
    public LinearLayout mainContainer;
    public StickerAdapter stickerAdapter;
    /**
     * A single listener instance is attached to every caption and sticker added to stickerFrame.
     * It is constructed with this fragment and reports back through the TextTouchListener methods.
     */
    public StickerTouchListener touchListener;
    public ImageView navigationButton;
    public Bitmap frameBitmap;
    /**
     * The caption that the color picker and font list act on; null means no caption is selected.
     */
    public TextView selectedText;
    public MyApplication app;
    /**
     * Drawable ids of the frame choices, indexed by NewTitleActivity.selectedFramePosition.
     */
    public ArrayList<Integer> frameIds;
    public View rootView;

    /**
     * Snapshots mainLayout through its drawing cache. The cached bitmap is copied with
     * createBitmap before the cache is disabled, because disabling it releases that bitmap.
     * bindViews must have run first so that mainLayout is set.
     */
    public static Bitmap captureMainLayout() {
        mainLayout.setDrawingCacheEnabled(true);

        mainLayout.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false); // clear drawing cache

        return b;
    }

    public static TimelineController getCallback() {
        return callback;
    }

    public static void setCallback(TimelineController callback) {
        TitleFramesFragment.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_title_frames, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binding must come before initViews and setListeners, because both read the bound view
        // fields.
        super.onActivityCreated(savedInstanceState);
        bindViews(rootView);
        initViews();
        setListeners();
    }

    public final void setListeners() {
        captionInput.setOnEditorActionListener(mWriteListener);
        mainLayout.setOnClickListener(this);

        // When no caption is selected, setTextColor throws on the null selectedText. The exception
        // is caught and logged, so moving the picker then changes nothing.
        colorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                try {
                    selectedText.setTextColor(color);
                } catch (Exception e) {
                    DebugLog.log("Exception_Color ", e.getMessage());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        navigationButton.setOnClickListener(this);
    }

    /**
     * The color and font tools appear at once, while the keyboard is hidden 100 ms later through a
     * Runnable posted on v.
     */
    public void hideKeyboardAndShowTools(final View v) {
        colorPicker.setVisibility(View.VISIBLE);
        fontList.setVisibility(View.VISIBLE);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * captionInput is focused first because showSoftInput opens the keyboard for the view it is
     * given, and that view should hold focus.
     */
    public final void showKeyboard() {
        captionInput.requestFocus();
        captionInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(captionInput, 0);
            }
        }, 100);
    }

    /**
     * Inflates fragment_start using mainContainer only for its layout parameters (attachToRoot is
     * false), then adds the view explicitly.
     */
    public final void inflateStartFragment() {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View mLayout = mInflater.inflate(R.layout.fragment_start, mainContainer, false);
        mainContainer.addView(mLayout);
    }

    public final void initViews() {
        app = MyApplication.getInstance();
        frameIds = new ArrayList<>();
        touchListener = new StickerTouchListener(this);
        setCallback(this);

        // fillFrameIds must run before the frame lookups below and before setupEditList hands
        // frameIds to ThemeAdapter2.
        fillFrameIds();
        StickerResources.populateStickers();
        stickerAdapter = new StickerAdapter(getActivity(), StickerResources.stickerIds);
        stickerAdapter.setListener(this);
        setupStickerList();
        fontAdapter = new FontAdapter(getActivity());
        fontAdapter.setListener(this);
        setupFontList();
        // Gallery mode starts on position 1, the slot fillFrameIds reserves for the first gallery
        // image; app.getImages() must be non-empty, or get(0) throws IndexOutOfBoundsException.
        // Otherwise default1_start is shown at position 0, and its resource id is stored in
        // selectedFrameIndex.
        if (MyApplication.useGalleryImages) {
            selectedImage.setImageURI(Uri.parse(app.getImages().get(0).imagePath));
            app.selectedFrameIndex = 0;
            NewTitleActivity.selectedFramePosition = 1;
        } else {
            app.selectedFrameIndex = frameIds.get(0);
            selectedImage.setImageResource(app.selectedFrameIndex);
            NewTitleActivity.selectedFramePosition = 0;
        }
        updateImageSize();
        setupEditList();
        // Hidden until a caption exists; hideKeyboardAndShowTools reveals them.
        colorPicker.setVisibility(View.INVISIBLE);
        fontList.setVisibility(View.INVISIBLE);

    }

    /**
     * Rebuilds the list in place, so repeated calls don't duplicate entries. It holds 32
     * drawables, or 33 entries in gallery mode with the 0 placeholder at index 1, which shifts
     * every later frame one position to the right.
     */
    public final void fillFrameIds() {
        if (frameIds == null)
            frameIds = new ArrayList<Integer>();
        else
            frameIds.clear();
        frameIds.add(R.drawable.default1_start);
        // index 1 is the user's gallery image when gallery images are used
        if(MyApplication.useGalleryImages)
            frameIds.add(0);
        frameIds.add(R.drawable.mylove33_start);
        frameIds.add(R.drawable.mylove34_start);
        frameIds.add(R.drawable.mylove35_start);
        frameIds.add(R.drawable.mylove36_start);
        frameIds.add(R.drawable.mylove37_start);
        frameIds.add(R.drawable.mylove1_start);
        frameIds.add(R.drawable.mylove2_start);
        frameIds.add(R.drawable.mylove3_start);
        frameIds.add(R.drawable.mylove4_start);
        frameIds.add(R.drawable.mylove5_start);
        frameIds.add(R.drawable.mylove6_start);
        frameIds.add(R.drawable.mylove7_start);
        frameIds.add(R.drawable.mylove8_start);
        frameIds.add(R.drawable.mylove9_start);
        frameIds.add(R.drawable.mylove10_start);
        frameIds.add(R.drawable.mylove11_start);
        frameIds.add(R.drawable.mylove12_start);
        frameIds.add(R.drawable.mylove13_start);
        frameIds.add(R.drawable.mylove16_start);
        frameIds.add(R.drawable.mylove18_start);
        frameIds.add(R.drawable.mylove20_start);
        frameIds.add(R.drawable.mylove21_start);
        frameIds.add(R.drawable.mylove22_start);
        frameIds.add(R.drawable.mylove23_start);
        frameIds.add(R.drawable.mylove24_start);
        frameIds.add(R.drawable.mylove25_start);
        frameIds.add(R.drawable.mylove27_start);
        frameIds.add(R.drawable.mylove28_start);
        frameIds.add(R.drawable.mylove29_start);
        frameIds.add(R.drawable.mylove30_start);
        frameIds.add(R.drawable.mylove31_start);
    }

    /**
     * Posting defers the work until selectedImage has been measured. The sticker frame then takes
     * the image's exact width and height, so overlay positions line up with the visible frame: an
     * image measured at 720 by 540 px gives a 720 by 540 px sticker frame.
     */
    public final void updateImageSize() {
        selectedImage.post(new Runnable() {
            @Override
            public void run() {
                getStickerFrame(TitleFramesFragment.this).getLayoutParams().height = getSelectedImage(TitleFramesFragment.this).getMeasuredHeight();
                getStickerFrame(TitleFramesFragment.this).getLayoutParams().width = getSelectedImage(TitleFramesFragment.this).getMeasuredWidth();
                getStickerFrame(TitleFramesFragment.this).requestLayout();
            }
        });
    }

    /**
     * Flattens mainLayout into a JPEG in FileUtils.frameFolder, records its path in
     * startFramePath, announces it to the media scanner and copies it into the image directory.
     * The file named by the previous startFramePath is deleted first.
     */
    public final void saveStartFrame() {
        long timeStamp = System.currentTimeMillis();
        MyApplication.startFrameChanged = false;
        if(startFramePath!=null)
            FileUtils.deleteFile(startFramePath);

        // The name has the form Start_frame_ followed by the current milliseconds and .jpeg;
        // copyFrameFile matches files by the Start_frame_ prefix.
        String mTitleFrameName = "Start_frame_" + System.currentTimeMillis() + ".jpeg";

        File photo;
        File d = new File(FileUtils.frameFolder
                .getAbsolutePath());
        photo = new File(d.getAbsolutePath() + "/" + mTitleFrameName);

        // mkdir creates only the last folder level, so the parent of frameFolder must already
        // exist.
        if (!d.exists()) {
            d.mkdir();
        }

        // A creation failure is only printed; FileOutputStream below creates the file itself or
        // throws, and the catch then returns early.
        if (!photo.exists()) {
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Assigned before the write, so it names the new file even if writing fails.
        startFramePath = FileUtils.frameFolder + "/" + mTitleFrameName;
        frameBitmap = captureMainLayout();
        try {
            try (OutputStream fOut = new FileOutputStream(photo)) {
                // Quality 100 is the highest JPEG setting; try-with-resources closes the stream
                // after the flush.
                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }

            // KitKat and later get the per-file scan broadcast; older versions get
            // ACTION_MEDIA_MOUNTED with the file's URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(startFramePath));
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(new File(startFramePath))));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any failure while writing or broadcasting skips copyFrameFile, so a partly written
            // frame is not copied.
            return;
        }
        copyFrameFile(photo, mTitleFrameName);
    }

    /**
     * In gallery mode, position 1 shows the gallery image, because frameIds holds only the 0
     * placeholder there; every other position is a drawable id. The method also marks the frame as
     * set and calls pause on PreviewFragment's registered callback, which must be non-null.
     */
    public void refreshSelectedImage() {
        if (MyApplication.useGalleryImages && NewTitleActivity.selectedFramePosition==1)
            selectedImage.setImageURI(Uri.parse(app.getImages().get(0).imagePath));
        else
            selectedImage.setImageResource(frameIds.get(NewTitleActivity.selectedFramePosition));
        updateImageSize();
        NewTitleActivity.isFrameSet = true;
        PreviewFragment.getCallback().pause();
    }

    /**
     * getImageDirectory must return an existing directory, because listFile.length is read
     * directly from listFiles.
     */
    public static void copyFrameFile(File frameFile, String frameName) {
        File d = FileUtils.getImageDirectory();
        File listFile[] = d.listFiles();
        for (int j = 0; j < listFile.length; j++) {
            // End_frame_ files are removed as well, so every earlier start or end frame copy in
            // this directory is deleted whenever a start frame is copied.
            if (listFile[j].getName().startsWith("Start_frame_") || listFile[j].getName().startsWith("End_frame_")) {
                listFile[j].delete();
                DebugLog.log("tag", "file name start Frame :=" + listFile[j].getName());
            }
        }

        String inputPath = (frameFile.getAbsolutePath());
        String outputPath = (d.getAbsolutePath());

        File newOut = new File(outputPath);
        outputPath = newOut.getAbsolutePath() + "/" + frameName;

        try {
            File resultFile = new File(outputPath);
            // The copy happens only when the target is absent; a file with this Start_frame_ name
            // was just deleted by the loop above.
            if (!resultFile.exists()) {
                try (InputStream in = new FileInputStream(inputPath);
                     OutputStream out = new FileOutputStream(outputPath)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at end of stream, which ends the loop. Each chunk holds up
                    // to 1024 bytes, so a 2500-byte file is written as 1024, 1024 and 452 bytes.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupFontList() {
        fontList.setHasFixedSize(true);
        fontList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fontList.setItemAnimator(new DefaultItemAnimator());
        fontList.setAdapter(fontAdapter);
    }

    public final void setupEditList() {
        editAdapter = new ThemeAdapter2(frameIds, this, true);
        editItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        editItems.setItemAnimator(new DefaultItemAnimator());
        editItems.setAdapter(editAdapter);
    }

    public final void setupStickerList() {
        // Stickers appear four per row; the font and frame lists scroll horizontally.
        stickerList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        stickerList.setHasFixedSize(true);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerList.setAdapter(stickerAdapter);
    }

    /**
     * viewId is the toolbar view that was tapped. Camera hides the frame list, gallery
     * toggles it, and any other id shows the list and keeps the caption visible.
     */
    @Override
    public void seekTo(int viewId) {
        if (viewId == R.id.imgEditCamera) {
            editItems.setVisibility(View.GONE);
        } else if (viewId == R.id.imgEditGallery) {
            fontList.setVisibility(View.GONE);
            // INVISIBLE counts as hidden, so after addTextView makes the list INVISIBLE, one
            // gallery tap shows it again.
            if (editItems.getVisibility() == View.GONE || editItems.getVisibility() == View.INVISIBLE)
                editItems.setVisibility(View.VISIBLE);
            else
                editItems.setVisibility(View.GONE);

        } else {
            editItems.setVisibility(View.VISIBLE);
            // Returning here skips the caption hiding below, so the caption input keeps its
            // current visibility.
            return;
        }
        captionInput.setVisibility(View.GONE);
    }

    /**
     * Opens the system image picker; the chosen image arrives in onActivityResult under
     * PICK_IMAGE_REQUEST and is passed on for cropping.
     */
    @Override
    public void prepare() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,PICK_IMAGE_REQUEST);
    }

    /**
     * Hides the frame list and toggles the caption input; opening the input also focuses it and
     * raises the keyboard.
     */
    @Override
    public void stop() {
        editItems.setVisibility(View.GONE);
        if (captionInput.getVisibility() == View.VISIBLE) {
            captionInput.setVisibility(View.GONE);
        } else {
            captionInput.setVisibility(View.VISIBLE);
            showKeyboard();
        }
    }

    /**
     * An open sheet is collapsed, and the frame list and gallery icon return. A closed or
     * invisible sheet is collapsed from startFragmentLayout and then expanded, with the frame list
     * hidden and the sticker icon highlighted.
     */
    @Override
    public void next() {
        captionInput.setVisibility(View.GONE);
        if (bottomSheet.getVisibility() == View.VISIBLE) {
            AdBannerLoader.collapseSheet(getActivity(), bottomSheet);
            editItems.setVisibility(View.VISIBLE);
            NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
        } else if (bottomSheet.getVisibility() == View.GONE || bottomSheet.getVisibility() == View.INVISIBLE) {
            editItems.setVisibility(View.GONE);
            AdBannerLoader.collapseSheetFrom(TitleFramesFragment.startFragmentLayout, getActivity(), bottomSheet);
            AdBannerLoader.expandSheet(getActivity(), bottomSheet);
            NewTitleActivity.selectEditIcon(R.id.imgEditSticker);
        }
    }

    @Override
    public void release() {
        // Saves the current composition as the start frame.
        saveStartFrame();
    }

    /**
     * Chooses the image the same way refreshSelectedImage does, but refreshes the frame list
     * adapter instead of calling pause on PreviewFragment's callback.
     */
    @Override
    public void pause() {
        if (MyApplication.useGalleryImages && NewTitleActivity.selectedFramePosition==1) {
            selectedImage.setImageURI(Uri.parse(app.getImages().get(0).imagePath));
        } else
            selectedImage.setImageResource(frameIds.get(NewTitleActivity.selectedFramePosition));
        if (editAdapter != null)
            editAdapter.notifyDataSetChanged();
        updateImageSize();
        NewTitleActivity.isFrameSet = true;
    }

    @Override
    public int getState() {
        // Returns the frame list's visibility constant: View.VISIBLE (0), INVISIBLE (4) or GONE
        // (8).
        return editItems.getVisibility();
    }

    @Override
    public void setEditable(boolean overDelete) {
        if (overDelete) {
            deleteIcon.setBackgroundColor(Color.RED);
            deleteIcon.setImageResource(R.drawable.delete_open);
        } else {
            deleteIcon.setBackgroundColor(Color.TRANSPARENT);
            deleteIcon.setImageResource(R.drawable.delete_close);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // editAdapter stays null until initViews runs, and this hint can arrive before the view
        // exists, which is why the null check is needed.
        if (isVisibleToUser) {
            if(editAdapter!=null)
                editAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Navigation button: closes the caption input and the bottom sheet and brings back the
            // frame list.
            case R.id.ivbtnNavigation:
                captionInput.setVisibility(View.GONE);
                AdBannerLoader.collapseSheet(getActivity(), TitleFramesFragment.bottomSheet);
                editItems.setVisibility(View.VISIBLE);
                NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
                break;
            // A tap on the background clears the caption selection, so font and color changes stop
            // applying, and hides their controls.
            case R.id.rlMain:
                selectedText = null;
                colorPicker.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                editItems.setVisibility(View.VISIBLE);
                break;
        }
    }

    public static void addTextTo(TitleFramesFragment fragment, String text) {
        fragment.addTextView(text);
    }

    /**
     * Adds a centered caption in blue at size 40 (sp, the unit setTextSize uses by default) and
     * selects it, so the color picker and font list act on it right away. A later tap reselects
     * it, and dragging goes through the shared touchListener.
     */
    public final void addTextView(String text) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextColor(Color.BLUE);
        textView.setTextSize(40);
        textView.setOnTouchListener(touchListener);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedText = (TextView) v;
                colorPicker.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.VISIBLE);
                editItems.setVisibility(View.INVISIBLE);
            }
        });

        selectedText = textView;
        // INVISIBLE rather than GONE keeps the frame list's space in the layout.
        editItems.setVisibility(View.INVISIBLE);
        stickerFrame.addView(textView, params);
        NewTitleActivity.isTextAdded = true;

    }

    @Override
    public void onTextFocusChanged(View view) {
        // A touched caption becomes the selection and may take focus in touch mode.
        if (view instanceof TextView) {
            selectedText = (TextView) view;
            selectedText.setFocusableInTouchMode(true);
        } else if (view instanceof ImageView) {
        }
    }

    /**
     * Removes a dragged caption or sticker from the overlay; once no children remain, the color
     * picker is hidden.
     */
    @Override
    public void onTextRemoved(View view) {
        if (view instanceof TextView || view instanceof ImageView) {
            stickerFrame.removeView(view);
        }
        if (stickerFrame != null && stickerFrame.getChildCount() == 0) {
            colorPicker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * During a drag the selection follows the view. A sticker clears selectedText, so font and
     * color changes don't reach the last caption. bringToFront draws the delete icon above the
     * overlay children.
     */
    @Override
    public void onTextHoldAndMove(View view) {
        if (view instanceof TextView) {
            selectedText = (TextView) view;
        } else if (view instanceof ImageView) {
            selectedText = null;
            selectedSticker = (ImageView) view;
        }
        deleteIcon.setVisibility(View.VISIBLE);
        deleteIcon.bringToFront();
    }

    /**
     * When the hold ends, a caption brings up the color and font tools and sets the frame list to
     * GONE. A sticker hides those tools. Any other view hides them and highlights the gallery
     * icon. The delete icon is hidden in every case.
     */
    @Override
    public void onRemoveHold(View view) {
        if (view instanceof TextView) {
            colorPicker.setVisibility(View.VISIBLE);
            fontList.setVisibility(View.VISIBLE);
            editItems.setVisibility(View.GONE);
            NewTitleActivity.selectEditIcon(0);
        } else if (view instanceof ImageView) {
            colorPicker.setVisibility(View.INVISIBLE);
            fontList.setVisibility(View.INVISIBLE);
            NewTitleActivity.selectEditIcon(0);
        } else {
            colorPicker.setVisibility(View.INVISIBLE);
            fontList.setVisibility(View.INVISIBLE);
            NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
        }
        deleteIcon.setVisibility(View.GONE);
    }

    /**
     * Applies only to the current selection. selectedText is null after a background tap, when a
     * sticker is added, or when an empty caption was confirmed; then the font tap does nothing.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        if (selectedText != null) {
            selectedText.setTypeface(typeface);
        }
    }

    /**
     * Called by the sticker list. Here resId is a sticker drawable.
     */
    @Override
    public void onStickerPicked(int resId) {
        // The sheet is collapsed before the sticker is placed on the overlay.
        AdBannerLoader.collapseSheet(getActivity(), bottomSheet);
        addImageResource(resId);
    }

    /**
     * Adds a drawable sticker, 200 by 200 px and centered, to stickerFrame. Clearing selectedText
     * keeps later font and color changes off the previous caption, and the frame list and gallery
     * icon come back.
     */
    public final void addImageResource(int resID) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.gravity = Gravity.CENTER;
        ImageView imageView = new ImageView(rootView.getContext());
        imageView.setImageResource(resID);
        imageView.setOnTouchListener(touchListener);

        selectedText = null;
        editItems.setVisibility(View.VISIBLE);
        NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
        fontList.setVisibility(View.INVISIBLE);
        colorPicker.setVisibility(View.INVISIBLE);
        stickerFrame.addView(imageView, params);
        NewTitleActivity.isStickerAdded = true;
    }

    /**
     * Works like addImageResource but takes a decoded bitmap, as produced for a cropped gallery
     * image.
     */
    public final void addBitmapSticker(Bitmap bitmap) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.gravity = Gravity.CENTER;
        ImageView imageView = new ImageView(rootView.getContext());
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(touchListener);

        selectedText = null;
        editItems.setVisibility(View.VISIBLE);
        NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
        fontList.setVisibility(View.INVISIBLE);
        colorPicker.setVisibility(View.INVISIBLE);
        stickerFrame.addView(imageView, params);
        NewTitleActivity.isStickerAdded = true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored. On success, the picked URI goes to the cropper, and passing
        // this fragment to start sends the crop result back here.
        if(requestCode==PICK_IMAGE_REQUEST &&resultCode==Activity.RESULT_OK){
            com.theartofdev.edmodo.cropper.CropImage.ActivityBuilder build = com.theartofdev.edmodo.cropper.CropImage.activity(data.getData());
            build.setActivityTitle(getActivity().getString(R.string.crop_image));
            build.start(getContext(),TitleFramesFragment.this);
        }

        // Matched whatever the result code is; only RESULT_OK leads to decoding the cropped file.
        if(requestCode==CROP_IMAGE_REQUEST) {
            CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if(resultCode==Activity.RESULT_OK){
                // decode the cropped image and add it at half size
                Bitmap croppedBitmap = BitmapFactory.decodeFile((result.getUri().getPath()));
                // Integer halving, so a 1080 by 1350 crop becomes 540 by 675; the false filter
                // flag skips bilinear filtering.
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, croppedBitmap.getWidth()/2, croppedBitmap.getHeight()/2, false);
                addBitmapSticker(croppedBitmap);
            }
        }
    }

    /**
     * getStickerFrame and getSelectedImage are read by the Runnable in updateImageSize.
     */
    public static FrameLayout getStickerFrame(TitleFramesFragment fragment) {
        return fragment.stickerFrame;
    }

    public static ImageView getSelectedImage(TitleFramesFragment fragment) {
        return fragment.selectedImage;
    }

    public static ColorPickerSeekBar getColorPicker(TitleFramesFragment fragment) {
        return fragment.colorPicker;
    }

    public static RecyclerView getFontList(TitleFramesFragment fragment) {
        return fragment.fontList;
    }

    public static RecyclerView getEditItems(TitleFramesFragment fragment) {
        return fragment.editItems;
    }

    public final void bindViews(View rootView) {
        mainContainer = (LinearLayout) rootView.findViewById(R.id.llMainInflatId);
        // Runs right after mainContainer is found, so ids inside the inflated start layout can be
        // looked up by the calls that follow.
        inflateStartFragment();
        deleteIcon = (ImageView) rootView.findViewById(R.id.ivRemoveView);
        selectedImage = (ImageView) rootView.findViewById(R.id.ivSelectedImage);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rlMain);
        colorPicker = (ColorPickerSeekBar) rootView.findViewById(R.id.csbChooseColor);
        editItems = (RecyclerView) rootView.findViewById(R.id.rvEditItems);
        stickerFrame = (FrameLayout) rootView.findViewById(R.id.flSticker);
        captionInput = (EditText) rootView.findViewById(R.id.edtCaption);
        bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        stickerList = (RecyclerView) rootView.findViewById(R.id.rvStickers);
        fontList = (RecyclerView) rootView.findViewById(R.id.rvFonts);
        startFragmentLayout = (RelativeLayout) rootView.findViewById(R.id.RlMainStartFragment);
        navigationButton = (ImageView) rootView.findViewById(R.id.ivbtnNavigation);

    }
}
