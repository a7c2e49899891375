/*
 * Robolectric tests for the title screen, reached through the preview's Titles button, where start
 * and end cards sit as two tabs of a pager. They cover building a card from a frame, a sticker, a
 * coloured caption in a chosen font and a cropped photo. They also check that applying writes
 * Start_frame_ and End_frame_ images to the two ends of the clip list, and cover dragging overlays
 * onto the delete icon, a missing storage permission, repeated apply, skip and cancel. setUp sets
 * storage, permissions, static frame paths and the shared image list, then opens the screen. The
 * cards are found through each fragment's static getCallback, so helpers always look at the
 * fragment currently attached.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.FileUtils;
import app.media.model.ImageData;
import app.music.ui.PreviewFragment;
import app.music.ui.TitleFramesFragment;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.view.ColorPickerSeekBar;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewTitleActivityTest {
    private MyApplication app;
    private NewTitleActivity activity;

    /** A photo of one colour, as a user's picture. */
    private static File photo(String name, int color) throws Exception {
        // A 120x80 single-colour PNG, so count can later find that colour in a saved frame.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        // The public Pictures folder, which setUp has placed inside external storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // Both storage permissions are granted; the permission test denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders lie in the external storage (FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Runs only after the public folder redirect above.
        FileUtils.init();
        // FileProvider keeps the roots of an earlier test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Static title state is cleared so each test starts with no start or end frame in place.
        MyApplication.isTitleAdded = false;
        TitleFramesFragment.startFramePath = null;
        PreviewFragment.startFramePath = null;
        app = MyApplication.getInstance();
        // Three grey photos; after an apply, the list grows to five with a frame at each end.
        app.imageList.clear();
        for (int i = 0; i < 3; i++) {
            ImageData image = new ImageData();
            File file = photo("p" + i + ".png", Color.GRAY);
            image.imagePath = file.getAbsolutePath();
            image.uri = Uri.fromFile(file);
            app.imageList.add(image);
        }
        open();
    }

    /** Opens the title screen from the preview's Titles button. */
    private void open() {
        // Going through the preview's button gives the title screen the same intent the preview
        // sends on a device.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview.findViewById(R.id.btnTitles).performClick();
        activity = Robolectric.buildActivity(NewTitleActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(View card, int id) {
        // Drains the looper before lookup so lists the fragment fills through posted work are
        // ready.
        idle();
        return card.findViewById(id);
    }

    private FrameLayout stickers(View card) {
        return card.findViewById(R.id.flSticker);
    }

    private View startCard() {
        return ((TitleFramesFragment) TitleFramesFragment.getCallback()).getView();
    }

    private View endCard() {
        return ((PreviewFragment) PreviewFragment.getCallback()).getView();
    }

    private void clickApply() {
        // The done item opens a confirmation dialog; its positive button applies, and the looper
        // is drained afterwards.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsStartAndEndCardsInAPagerThatDoesNotSwipe() {
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("Start", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("End", activity.tabLayout.getTabAt(1).getText().toString());
        assertTrue(activity.pagerAdapter.getItem(1) instanceof PreviewFragment);
        // A down event at (300,100): the pager neither handles nor intercepts it, so swiping
        // cannot change pages, but tab selection still does (tab 1 gives page 1).
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
        assertFalse(activity.viewPager.onTouchEvent(swipe));
        assertFalse(activity.viewPager.onInterceptTouchEvent(swipe));

        activity.tabLayout.getTabAt(1).select();
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void composesEachCardWithFrameTextColourFontStickerAndPhoto() throws Exception {
        // Frame: the fourth row of the start card; the end card follows with its pair.
        list(startCard(), R.id.rvEditItems).getChildAt(3).findViewById(R.id.clickableView).performClick();
        // Row 3 sets two themes at once: the start frame for the start card and its matching end
        // frame.
        assertEquals(R.drawable.mylove34_start, app.storyThemeId);
        assertEquals(R.drawable.mylove34_end, app.themeId);

        // A sticker from the sheet.
        activity.findViewById(R.id.imgEditSticker).performClick();
        assertEquals(View.VISIBLE, startCard().findViewById(R.id.bottom_sheet).getVisibility());
        // Tapping the first sticker adds an ImageView as overlay 0 of the card.
        list(startCard(), R.id.rvStickers).getChildAt(0).performClick();
        assertTrue(stickers(startCard()).getChildAt(0) instanceof ImageView);

        // Caption "Hello" in red, font2.
        activity.findViewById(R.id.imgEditText).performClick();
        EditText caption = startCard().findViewById(R.id.edtCaption);
        assertEquals(View.VISIBLE, caption.getVisibility());
        caption.setText("Hello");
        // Done on the caption adds it as overlay 1, after the sticker.
        caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView hello = (TextView) stickers(startCard()).getChildAt(1);
        assertEquals("Hello", hello.getText().toString());
        ColorPickerSeekBar colors = startCard().findViewById(R.id.csbChooseColor);
        // The bar ends at 0, which must give pure red text.
        colors.setProgress(120);
        colors.setProgress(0);
        assertEquals(Color.RED, hello.getCurrentTextColor());
        Object before = hello.getTypeface();
        // Font row 1 must swap in a different Typeface object.
        list(startCard(), R.id.rvFonts).getChildAt(1).performClick();
        assertNotSame(before, hello.getTypeface());

        // A cropped photo on the end card.
        activity.tabLayout.getTabAt(1).select();
        activity.findViewById(R.id.imgEditCamera).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a green photo, which leads to a crop request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("green.png", Color.GREEN))));
        idle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop runs as a real CropImageActivity built from the requested intent; the second
        // child of its layout root is clicked and the cropper's result code and intent are passed
        // back.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        // The cropped photo becomes the end card's first overlay.
        assertTrue(stickers(endCard()).getChildAt(0) instanceof ImageView);

        // Apply: both cards drawn, first and last in the clip list, the preview reopened.
        clickApply();
        ArrayList<ImageData> images = app.getImages();
        // Three photos plus two frames: index 0 is the start frame and index 4 is the end frame.
        assertEquals(5, images.size());
        assertTrue(images.get(0).imagePath.contains("Start_frame_"));
        assertTrue(images.get(4).imagePath.contains("End_frame_"));
        // The red caption must show up in the start frame and the green photo in the end frame.
        assertTrue(count(images.get(0).imagePath, Color.RED) > 0);
        assertTrue(count(images.get(4).imagePath, Color.GREEN) > 0);
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Pixels of a saved frame close to the colour. */
    private static int count(String path, int color) throws Exception {
        Bitmap frame;
        try (FileInputStream in = new FileInputStream(path)) {
            frame = BitmapFactory.decodeStream(in);
        }
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                int p = frame.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void touch(View view, int action, int x, int y) {
        // Coordinates are relative to the view, and times and meta state are 0; the looper is
        // drained after each event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    @Test
    public void anOverlayMovesAndGoesWhenDroppedOnTheDeleteIcon() {
        activity.findViewById(R.id.imgEditText).performClick();
        EditText caption = startCard().findViewById(R.id.edtCaption);
        caption.setText("Hi");
        caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView text = (TextView) stickers(startCard()).getChildAt(0);
        View delete = startCard().findViewById(R.id.ivRemoveView);

        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        touch(text, MotionEvent.ACTION_MOVE, 60, 30);
        // Down at x 10 and move to x 60 gives a translation of 60-10=50; the delete icon shows
        // while dragging.
        assertEquals(50f, text.getTranslationX(), 0.5f);
        assertEquals(View.VISIBLE, delete.getVisibility());
        int[] at = new int[2];
        // Finds the delete icon's position on screen, then moves and releases 5 px inside it.
        delete.getLocationOnScreen(at);
        touch(text, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5);
        touch(text, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        // The dropped caption is removed, the delete icon hides and the colour bar becomes
        // invisible.
        assertEquals(0, stickers(startCard()).getChildCount());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.INVISIBLE, startCard().findViewById(R.id.csbChooseColor).getVisibility());
    }

    @Test
    public void aFontTappedAfterAnEmptyCaptionLeavesTheCardAsItIs() {
        activity.findViewById(R.id.imgEditText).performClick();
        ((EditText) startCard().findViewById(R.id.edtCaption)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView fonts = list(startCard(), R.id.rvFonts);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        fonts.getChildAt(1).performClick();
        assertEquals(0, stickers(startCard()).getChildCount());
    }

    @Test
    public void withoutStoragePermissionTheScreenClosesForTheLauncher() {
        // With both storage permissions denied, opening the screen sends the user to
        // LauncherActivity and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTitleActivity.class).putExtra("ISFROMPREVIEW", true);
        NewTitleActivity closed = Robolectric.buildActivity(NewTitleActivity.class, intent).setup().get();
        assertEquals(LauncherActivity.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void aSecondApplyReplacesTheTitlesInsteadOfAddingMore() {
        clickApply();
        // The first start frame's file is kept so the second apply can be checked to delete it.
        String oldStart = app.getImages().get(0).imagePath;
        open();
        clickApply();
        // Still five entries: the second apply swaps the frames at both ends instead of adding two
        // more.
        assertEquals(5, app.getImages().size());
        assertTrue(app.getImages().get(0).imagePath.contains("Start_frame_"));
        assertFalse(new File(oldStart).exists());
    }

    @Test
    public void skipReopensThePreviewWithTheListUnchanged() {
        // A copy taken before skipping, so the check compares the list's contents afterwards.
        ArrayList<ImageData> before = new ArrayList<>(app.getImages());
        shadowOf(activity).clickMenuItem(R.id.action_skip);
        assertEquals(before, app.getImages());
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelMovesToTheEndTab() {
        shadowOf(activity).clickMenuItem(R.id.action_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        assertEquals(3, app.getImages().size());
    }
}
