/*
 * An editor for the end card of a title video: the user picks a frame picture, lays text and
 * stickers over it, and the card is saved as a JPEG image. onCreateView inflates the layout, and
 * onActivityCreated then binds the views and fills the frame, sticker and font lists.
 * NewTitleActivity drives the card through the TimelineController methods, which it reaches
 * through the static callback. StickerTouchListener reports drags through the TextTouchListener
 * methods, and the adapters report picks through TypefaceListener. The static views,
 * startFramePath and callback are shared by every instance, and each bindViews or initViews call
 * overwrites them.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FontAdapter;
import app.adapter.StickerAdapter;
import app.adapter.ThemeAdapter2;
import app.locale.AdBannerLoader;
import app.locale.FileUtils;
import app.locale.StickerResources;
import app.media.editor.touch.StickerTouchListener;
import app.text.TextTouchListener;
import app.text.TimelineController;
import app.text.TypefaceListener;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.NewTitleActivity;
import com.zenvaza.photovideomaker.view.ColorPickerSeekBar;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The end card (tab 1 of NewTitleActivity): the same editor as TitleFramesFragment over the end
 * frames, saved as End_frame_&lt;ms&gt;.jpeg. Its gallery slot shows the last photo.
 */
public class PreviewFragment extends Fragment implements View.OnClickListener, TimelineController, TextTouchListener, TypefaceListener {
    /**
     * prepare starts the photo picker with this request code, and onActivityResult checks for it;
     * the crop code reuses the library's own code so that the crop result can be recognised.
     */
    private static final int PICK_IMAGE_REQUEST = 11;
    private static final int CROP_IMAGE_REQUEST = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
    /**
     * These static views are overwritten each time bindViews runs, so they point at the views of
     * the latest instance to bind.
     */
    public static RelativeLayout startFragmentLayout;
    public static RelativeLayout mainLayout;
    public static View bottomSheet;
    /** Path of the saved end frame. */
    public static String startFramePath;
    public static boolean isEditing;
    /**
     * initViews sets this to the fragment itself, so getCallback returns the last instance that
     * ran initViews.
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
    public FontAdapter fontAdapter;
    public StickerAdapter stickerAdapter;
    public RecyclerView stickerList;
    public LinearLayout mainContainer;
    public StickerTouchListener touchListener;
    public ImageView navigationButton;
    public TextView selectedText;
    public MyApplication app;
    /**
     * Indexed by NewTitleActivity.selectedFramePosition. In gallery mode index 1 holds 0 instead
     * of a drawable id.
     */
    public ArrayList<Integer> frameIds;
    public View rootView;

    /** Done with text adds it to the card; empty text only shows a message. */
    public TextView.OnEditorActionListener writeListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is handled; returning false leaves every other action to the
            // default handling.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            // The keyboard is hidden and the colour and font tools are shown even when the text is
            // empty.
            hideKeyboardAndShowTools(v);
            if (!v.getText().toString().isEmpty()) {
                addTextView(v.getText().toString());
                // Hiding and clearing the input means the next stop() call opens an empty caption
                // field.
                captionInput.setVisibility(View.GONE);
                captionInput.setText("");
            } else {
                Toast.makeText(getActivity(), R.string.please_add_some_text, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    public static TimelineController getCallback() {
        return callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in rootView because bindViews runs later, in onActivityCreated, and
        // needs it.
        rootView = inflater.inflate(R.layout.activity_title_frames, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run before initViews, because initViews uses the lists, selectedImage and
        // stickerFrame that it looks up.
        bindViews(rootView);
        initViews();
        captionInput.setOnEditorActionListener(writeListener);
        mainLayout.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
        // The colour goes only to selectedText, so dragging the bar with no text selected changes
        // nothing.
        colorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (selectedText != null) {
                    selectedText.setTextColor(color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public final void bindViews(View rootView) {
        mainContainer = rootView.findViewById(R.id.llMainInflatId);
        // The start layout is added inside the main container first. The lookups below search the
        // whole root, which now includes this added layout.
        mainContainer.addView(getLayoutInflater().inflate(R.layout.fragment_start, mainContainer, false));
        deleteIcon = rootView.findViewById(R.id.ivRemoveView);
        selectedImage = rootView.findViewById(R.id.ivSelectedImage);
        mainLayout = rootView.findViewById(R.id.rlMain);
        colorPicker = rootView.findViewById(R.id.csbChooseColor);
        editItems = rootView.findViewById(R.id.rvEditItems);
        stickerFrame = rootView.findViewById(R.id.flSticker);
        captionInput = rootView.findViewById(R.id.edtCaption);
        bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        stickerList = rootView.findViewById(R.id.rvStickers);
        fontList = rootView.findViewById(R.id.rvFonts);
        startFragmentLayout = rootView.findViewById(R.id.RlMainStartFragment);
        navigationButton = rootView.findViewById(R.id.ivbtnNavigation);
    }

    public final void initViews() {
        app = MyApplication.getInstance();
        touchListener = new StickerTouchListener(this);
        // Registers this card as the one NewTitleActivity reaches through getCallback.
        callback = this;
        // Must come before the frameIds.get(0) call below, which would fail on a null list.
        fillFrameIds();

        // The sticker ids are filled in before the adapter is given StickerResources.stickerIds.
        StickerResources.populateStickers();
        stickerAdapter = new StickerAdapter(getActivity(), StickerResources.stickerIds);
        stickerAdapter.setListener(this);
        // Stickers appear in a grid with four columns.
        stickerList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        stickerList.setHasFixedSize(true);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerList.setAdapter(stickerAdapter);

        fontAdapter = new FontAdapter(getActivity());
        fontAdapter.setListener(this);
        fontList.setHasFixedSize(true);
        fontList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fontList.setItemAnimator(new DefaultItemAnimator());
        fontList.setAdapter(fontAdapter);

        // The same start as the start card: the photo slot in gallery mode, else the first frame.
        NewTitleActivity.selectedFramePosition = MyApplication.useGalleryImages ? 1 : 0;
        // In gallery mode themeId is 0, matching the 0 at index 1. Otherwise it is
        // frameIds.get(0), the default end frame.
        app.themeId = MyApplication.useGalleryImages ? 0 : frameIds.get(0);
        // Reads the selectedFramePosition set just above, so it must come after that line.
        updateImageSize();

        editAdapter = new ThemeAdapter2(frameIds, this, false);
        editItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        editItems.setItemAnimator(new DefaultItemAnimator());
        editItems.setAdapter(editAdapter);
        // The colour and font tools stay hidden until a text is selected or added.
        colorPicker.setVisibility(View.INVISIBLE);
        fontList.setVisibility(View.INVISIBLE);
    }

    /** End frames in the order of the start frames; index 1 is the last photo in gallery mode. */
    public final void fillFrameIds() {
        frameIds = new ArrayList<>();
        // The default frame is always at index 0. The gallery slot, when present, is at 1 and
        // pushes the 31 fixed frames one place down, so the list holds 32 entries, or 33 in
        // gallery mode.
        frameIds.add(R.drawable.default1_end);
        if (MyApplication.useGalleryImages)
            frameIds.add(0);
        int[] ends = {R.drawable.mylove33_end, R.drawable.mylove34_end, R.drawable.mylove35_end,
                R.drawable.mylove36_end, R.drawable.mylove37_end, R.drawable.mylove1_end,
                R.drawable.mylove2_end, R.drawable.mylove3_end, R.drawable.mylove4_end,
                R.drawable.mylove5_end, R.drawable.mylove6_end, R.drawable.mylove7_end,
                R.drawable.mylove8_end, R.drawable.mylove9_end, R.drawable.mylove10_end,
                R.drawable.mylove11_end, R.drawable.mylove12_end, R.drawable.mylove13_end,
                R.drawable.mylove16_end, R.drawable.mylove18_end, R.drawable.mylove20_end,
                R.drawable.mylove21_end, R.drawable.mylove22_end, R.drawable.mylove23_end,
                R.drawable.mylove24_end, R.drawable.mylove25_end, R.drawable.mylove27_end,
                R.drawable.mylove28_end, R.drawable.mylove29_end, R.drawable.mylove30_end,
                R.drawable.mylove31_end};
        for (int id : ends) {
            frameIds.add(id);
        }
    }

    /**
     * Shows the frame at NewTitleActivity.selectedFramePosition (the last photo for the gallery slot),
     * then gives the sticker overlay the picture's size once it is laid out.
     */
    public void updateImageSize() {
        // The gallery slot holds 0, which is not a drawable, so it must be caught before
        // setImageResource. The slot shows the last image of app.getImages(); an empty list would
        // make images.size() - 1 equal -1.
        if (MyApplication.useGalleryImages && NewTitleActivity.selectedFramePosition == 1) {
            ArrayList<app.media.model.ImageData> images = app.getImages();
            selectedImage.setImageURI(Uri.parse(images.get(images.size() - 1).imagePath));
        } else {
            selectedImage.setImageResource(frameIds.get(NewTitleActivity.selectedFramePosition));
        }
        // The post runs after layout, when the measured size is known. Read at once, the size
        // could still be 0 and leave the sticker overlay with no area.
        selectedImage.post(new Runnable() {
            @Override
            public void run() {
                stickerFrame.getLayoutParams().height = selectedImage.getMeasuredHeight();
                stickerFrame.getLayoutParams().width = selectedImage.getMeasuredWidth();
                stickerFrame.requestLayout();
            }
        });
    }

    /** Saves the card as End_frame_&lt;ms&gt;.jpeg in the frame folder, replacing the last one. */
    public final void saveEndFrame() {
        // Deleting the earlier file keeps one saved end frame. startFramePath is static, so any
        // instance can delete the file that another instance saved.
        if (startFramePath != null)
            FileUtils.deleteFile(startFramePath);
        // The file name carries the current time in ms, so a time of 12345 gives
        // End_frame_12345.jpeg.
        String frameName = "End_frame_" + System.currentTimeMillis() + ".jpeg";
        FileUtils.frameFolder.mkdirs();
        File photo = new File(FileUtils.frameFolder, frameName);

        // The drawing cache renders mainLayout with its frame, texts and stickers. createBitmap
        // copies it, so the copy is still there after the cache is turned off.
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache(true);
        Bitmap frame = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false);
        try (OutputStream out = new FileOutputStream(photo)) {
            // JPEG at quality 100, the highest the compressor takes.
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // If the write fails, no path is recorded, no scan is sent and no copy is made.
            return;
        }
        startFramePath = photo.getAbsolutePath();
        // Asks the media scanner to index the new file so galleries can list it.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photo)));
        copyFrameFile(photo);
    }

    /** Replaces the End_frame_ copy in the frame-copy folder with this frame. */
    private static void copyFrameFile(File frameFile) {
        File dir = FileUtils.getImageDirectory();
        // Every older End_frame_ copy in the image directory is deleted first, so one copy remains
        // after the write.
        for (File file : dir.listFiles()) {
            if (file.getName().startsWith("End_frame_")) {
                file.delete();
            }
        }
        try (InputStream in = new FileInputStream(frameFile);
             OutputStream out = new FileOutputStream(new File(dir, frameFile.getName()))) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, so the loop stops there and writes only the bytes
            // actually read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Camera hides the frame list, gallery toggles it, any other id shows it. */
    @Override
    public void seekTo(int viewId) {
        // The view id picks the case. Camera hides the frame list, gallery hides the fonts and
        // toggles the list, and any other id shows the list and returns early, so only the first
        // two cases hide the caption input.
        if (viewId == R.id.imgEditCamera) {
            editItems.setVisibility(View.GONE);
        } else if (viewId == R.id.imgEditGallery) {
            fontList.setVisibility(View.GONE);
            editItems.setVisibility(editItems.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            editItems.setVisibility(View.VISIBLE);
            return;
        }
        captionInput.setVisibility(View.GONE);
    }

    @Override
    public void prepare() {
        // The user picks from the device's images; onActivityResult receives the choice under
        // PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void stop() {
        editItems.setVisibility(View.GONE);
        // A visible input is hidden; a hidden one is shown, focused, and has the keyboard opened
        // 100 ms later, once the view can take input.
        if (captionInput.getVisibility() == View.VISIBLE) {
            captionInput.setVisibility(View.GONE);
        } else {
            captionInput.setVisibility(View.VISIBLE);
            captionInput.requestFocus();
            captionInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) captionInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(captionInput, 0);
                }
            }, 100);
        }
    }

    @Override
    public void next() {
        captionInput.setVisibility(View.GONE);
        // An open sheet is closed, the frame list is shown and the gallery icon is selected. A
        // closed sheet is opened after the frame list is hidden, and the sticker icon is selected.
        if (bottomSheet.getVisibility() == View.VISIBLE) {
            AdBannerLoader.collapseSheet(getActivity(), bottomSheet);
            editItems.setVisibility(View.VISIBLE);
            NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
        } else {
            editItems.setVisibility(View.GONE);
            AdBannerLoader.collapseSheetFrom(startFragmentLayout, getActivity(), bottomSheet);
            AdBannerLoader.expandSheet(getActivity(), bottomSheet);
            NewTitleActivity.selectEditIcon(R.id.imgEditSticker);
        }
    }

    @Override
    public void release() {
        // Saving the card is the only work this call does.
        saveEndFrame();
    }

    /** Follows the frame chosen on the start card. */
    @Override
    public void pause() {
        // In gallery mode position 1 yields 0, the same themeId that initViews sets for the photo
        // slot.
        app.themeId = frameIds.get(NewTitleActivity.selectedFramePosition);
        updateImageSize();
        if (editAdapter != null)
            editAdapter.notifyDataSetChanged();
    }

    @Override
    public int getState() {
        // Returns View.VISIBLE, INVISIBLE or GONE, taken straight from the frame list.
        return editItems.getVisibility();
    }

    @Override
    public void setEditable(boolean overDelete) {
        // The icon turns red and shows the open bin while a dragged view is over it, and turns
        // back as soon as the view leaves.
        deleteIcon.setBackgroundColor(overDelete ? Color.RED : Color.TRANSPARENT);
        deleteIcon.setImageResource(overDelete ? R.drawable.delete_open : R.drawable.delete_close);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // editAdapter is null until initViews runs, so a visibility change before then only calls
        // super.
        if (isVisibleToUser && editAdapter != null)
            editAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The navigation button closes the sticker sheet and goes back to the frame list with the
        // gallery icon selected.
        if (v.getId() == R.id.ivbtnNavigation) {
            captionInput.setVisibility(View.GONE);
            AdBannerLoader.collapseSheet(getActivity(), bottomSheet);
            editItems.setVisibility(View.VISIBLE);
            NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
        } else if (v.getId() == R.id.rlMain) {
            // A tap on the card background clears the text selection and swaps the text tools for
            // the frame list.
            selectedText = null;
            colorPicker.setVisibility(View.GONE);
            fontList.setVisibility(View.GONE);
            editItems.setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboardAndShowTools(final View v) {
        // The tools are shown at once, but the keyboard is hidden 100 ms later through the view's
        // window token.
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

    /** New text starts blue at size 40, centred, and becomes the selected text. */
    public final void addTextView(String text) {
        // Wrap-content size with centre gravity places each new text in the middle of the overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextColor(Color.BLUE);
        textView.setTextSize(40);
        textView.setOnTouchListener(touchListener);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a text selects it, so the colour bar and font list act on it.
                selectedText = (TextView) v;
                colorPicker.setVisibility(View.VISIBLE);
                fontList.setVisibility(View.VISIBLE);
                editItems.setVisibility(View.INVISIBLE);
            }
        });
        // The new text becomes the selected one, so colour and font picks apply to it straight
        // away.
        selectedText = textView;
        editItems.setVisibility(View.INVISIBLE);
        stickerFrame.addView(textView, params);
    }

    /** Stickers are 200 by 200 pixels, centred; adding one clears the text selection. */
    private void addSticker(ImageView imageView) {
        // The size is 200 by 200 in pixels, not dp, so a sticker looks smaller on denser screens.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.gravity = Gravity.CENTER;
        imageView.setOnTouchListener(touchListener);
        // A sticker is not a TextView, so the text selection is cleared and the text tools are
        // hidden.
        selectedText = null;
        editItems.setVisibility(View.VISIBLE);
        NewTitleActivity.selectEditIcon(R.id.imgEditGallery);
        fontList.setVisibility(View.INVISIBLE);
        colorPicker.setVisibility(View.INVISIBLE);
        stickerFrame.addView(imageView, params);
    }

    @Override
    public void onTextFocusChanged(View view) {
        // Only a TextView becomes selected; touching a sticker leaves the current selection as it
        // was.
        if (view instanceof TextView) {
            selectedText = (TextView) view;
        }
    }

    @Override
    public void onTextRemoved(View view) {
        stickerFrame.removeView(view);
        // The colour bar is hidden once the last text or sticker is removed.
        if (stickerFrame.getChildCount() == 0) {
            colorPicker.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTextHoldAndMove(View view) {
        // Dragging a sticker clears the selection. The delete icon is brought to the front so it
        // is drawn above the overlay.
        if (view instanceof TextView) {
            selectedText = (TextView) view;
        } else {
            selectedText = null;
        }
        deleteIcon.setVisibility(View.VISIBLE);
        deleteIcon.bringToFront();
    }

    @Override
    public void onRemoveHold(View view) {
        // Text shows the colour and font tools in place of the frame list. A null view, one
        // dropped on delete, selects the gallery icon; otherwise 0 is passed.
        boolean isText = view instanceof TextView;
        colorPicker.setVisibility(isText ? View.VISIBLE : View.INVISIBLE);
        fontList.setVisibility(isText ? View.VISIBLE : View.INVISIBLE);
        if (isText)
            editItems.setVisibility(View.GONE);
        NewTitleActivity.selectEditIcon(view == null ? R.id.imgEditGallery : 0);
        deleteIcon.setVisibility(View.GONE);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // A font pick with no text selected is ignored.
        if (selectedText != null) {
            selectedText.setTypeface(typeface);
        }
    }

    /** Called by the sticker list: resId is a sticker drawable. */
    @Override
    public void onStickerPicked(int resId) {
        // The sheet is closed before the sticker is added; addSticker then shows the frame list
        // again.
        AdBannerLoader.collapseSheet(getActivity(), bottomSheet);
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resId);
        addSticker(imageView);
    }

    /** Picked photo → crop screen → the cropped photo at half size as a sticker. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Starting the cropper with this fragment sends the crop result back to this
            // onActivityResult.
            CropImage.activity(data.getData())
                    .setActivityTitle(getString(R.string.crop_image))
                    .start(getContext(), this);
        } else if (requestCode == CROP_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            Bitmap bitmap;
            // If the cropped file cannot be opened, the result is dropped without a message.
            try (InputStream in = getContext().getContentResolver().openInputStream(result.getUri())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return;
            }
            // Halves each side with integer division, so 801 by 600 becomes 400 by 300. addSticker
            // then lays the view out at 200 by 200 pixels like any sticker.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageBitmap(bitmap);
            addSticker(imageView);
        }
    }
}
