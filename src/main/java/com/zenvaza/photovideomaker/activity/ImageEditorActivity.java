/*
 * The decoded photo stays in original and the chosen effect index in effect. applyEffect turns an
 * index into a bitmap, both for the preview strip built from a thumbnail and for the full photo,
 * so slot i of the strip is the effect that selectEffect shows. Texts and stickers are child views
 * over the FrameLayout that DragListener moves by translation. render reads their places back and
 * maps them from screen to photo pixels, and save writes the result as a JPEG and puts it into the
 * shared selection at editImagePosition.
 */
package com.zenvaza.photovideomaker.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.FontAdapter;
import app.adapter.GalleryAdapter;
import app.adapter.StickerAdapter;
import app.locale.BitmapUtils;
import app.locale.BlurUtils;
import app.locale.FileUtils;
import app.locale.StickerResources;
import app.media.model.ImageData;

/**
 * Edits one photo of the selection (extras "imagePath", "uri"; position MyApplication.editImagePosition):
 * an effect from the preview strip, texts in a chosen font and stickers, all movable. Save writes the
 * result into ".sel_img" and puts it in the selection in place of the photo.
 */
public class ImageEditorActivity extends AppCompatActivity {

    // Effect previews of the photo, one per slot of GalleryAdapter.
    public static List<Bitmap> previewBitmaps = new ArrayList<>();

    /**
     * This is the last effect index; previews are built for 0 through 11, twelve in all.
     */
    private static final int EFFECT_BLUR = 11;

    public Bitmap original;
    public int effect;
    public TextView currentText;
    private Typeface currentTypeface = Typeface.DEFAULT;
    private String imagePath;
    private FrameLayout editor;
    private ImageView imageView;
    private EditText textInput;
    private GalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        editor = findViewById(R.id.flEditor);
        imageView = findViewById(R.id.ivEditImage);
        textInput = findViewById(R.id.etText);

        imagePath = getIntent().getStringExtra("imagePath");
        Uri uri = getIntent().getParcelableExtra("uri");
        original = BitmapUtils.loadOrientedBitmap(this, imagePath, uri);
        imageView.setImageBitmap(original);

        // The static list is emptied first so it holds only this photo's twelve previews, in slot
        // order.
        previewBitmaps.clear();
        Bitmap thumb = BitmapUtils.scaleCenterCrop(original, 120, 120);
        // The effects run on the small thumbnail rather than the full photo, which keeps the
        // twelve preview bitmaps small.
        for (int i = 0; i <= EFFECT_BLUR; i++) {
            previewBitmaps.add(applyEffect(thumb, i));
        }
        final RecyclerView gallery = findViewById(R.id.rvGallery);
        gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        galleryAdapter = new GalleryAdapter(this);
        gallery.setAdapter(galleryAdapter);
        // The listener is set as each row attaches, and the position is read at click time, so a
        // recycled row selects the slot it shows now.
        gallery.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectEffect(gallery.getChildAdapterPosition(v));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        RecyclerView fonts = findViewById(R.id.rvFonts);
        fonts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fonts.setAdapter(new FontAdapter(this));

        // The sticker ids are filled before StickerAdapter takes StickerResources.stickerIds.
        StickerResources.populateStickers();
        RecyclerView stickers = findViewById(R.id.rvStickers);
        stickers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickers.setAdapter(new StickerAdapter(this, StickerResources.stickerIds));

        findViewById(R.id.btnAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(textInput.getText().toString());
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Shows the photo with the effect of a preview slot. */
    public void selectEffect(int position) {
        // render reapplies this index to the full photo when saving.
        effect = position;
        galleryAdapter.setSelectedPosition(position);
        // The effect is always applied to the untouched original, so effects never stack: picking
        // grey and then sepia shows plain sepia.
        imageView.setImageBitmap(applyEffect(original, position));
    }

    /** Font of the selected text and of texts added next. */
    public void applyTypeface(Typeface typeface) {
        currentTypeface = typeface;
        // currentText stays null until a text is added or touched, and then only the font for
        // later texts changes.
        if (currentText != null) {
            currentText.setTypeface(typeface);
        }
    }

    public void addText(String text) {
        // Blank or whitespace-only input adds nothing and leaves the field as typed.
        if (text.trim().isEmpty()) {
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(28);
        textView.setShadowLayer(3, 1, 1, Color.BLACK);
        textView.setTypeface(currentTypeface);
        addOverlay(textView);
        // The new text becomes the one that the font list changes.
        currentText = textView;
        textInput.setText("");
    }

    public void addSticker(int drawableId) {
        ImageView sticker = new ImageView(this);
        sticker.setImageResource(drawableId);
        // render tells stickers from other overlays by this Integer tag and draws the drawable
        // afresh at photo scale.
        sticker.setTag(drawableId);
        // This is 96 dp in pixels, for example 288 px at density 3.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        editor.addView(sticker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        sticker.setOnTouchListener(new DragListener());
    }

    private void addOverlay(View view) {
        editor.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setOnTouchListener(new DragListener());
    }

    /** Draws the photo with the effect, then the texts and stickers where they sit on screen. */
    public Bitmap render() {
        Bitmap result = applyEffect(original, effect);
        // A copy is made when the bitmap is immutable or when effect 0 returned original itself,
        // so drawing the overlays never marks original, which later effects and saves still use.
        if (!result.isMutable() || result == original) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(result);
        int w = result.getWidth(), h = result.getHeight();
        boolean laidOut = editor.getWidth() > 0 && editor.getHeight() > 0;
        // the photo is shown fitted and centred in the editor
        float scale = laidOut ? Math.min(editor.getWidth() / (float) w, editor.getHeight() / (float) h) : 1;
        // Worked case: an editor of 1080×1200 and a photo of 3000×2000 give scale = min(0.36, 0.6)
        // = 0.36, a shown size of 1080×720, left 0 and top (1200 − 720) / 2 = 240.
        float left = laidOut ? (editor.getWidth() - w * scale) / 2 : 0;
        float top = laidOut ? (editor.getHeight() - h * scale) / 2 : 0;
        // Child 0 is skipped, and every later child is drawn as an overlay.
        for (int i = 1; i < editor.getChildCount(); i++) {
            View child = editor.getChildAt(i);
            float cx = w / 2f, cy = h / 2f;
            // a view not laid out yet sits in the middle
            boolean placed = laidOut && child.getWidth() > 0;
            if (placed) {
                // The view's on-screen centre, with the offset removed and divided by scale, gives
                // photo pixels; with the case above, a centre at (540, 600) maps to (1500, 1000).
                cx = (child.getLeft() + child.getTranslationX() + child.getWidth() / 2f - left) / scale;
                cy = (child.getTop() + child.getTranslationY() + child.getHeight() / 2f - top) / scale;
            }
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(text.getTypeface());
                paint.setColor(text.getCurrentTextColor());
                // Dividing by scale keeps the text's size relative to the photo: 28 sp at density
                // 3 is 84 px on screen, about 233 px in the photo at scale 0.36. A text that was
                // never placed gets a tenth of the photo's width.
                paint.setTextSize(placed ? text.getTextSize() / scale : w / 10f);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setShadowLayer(3, 1, 1, Color.BLACK);
                // drawText positions the baseline, so shifting it down by a third of the size puts
                // the text's middle close to cy.
                canvas.drawText(text.getText().toString(), cx, cy + paint.getTextSize() / 3, paint);
            } else if (child.getTag() instanceof Integer) {
                Drawable drawable = ContextCompat.getDrawable(this, (Integer) child.getTag());
                // This is half the sticker's side in photo pixels; a sticker that was never placed
                // gets a quarter of the photo's width as its full side.
                float half = placed ? child.getWidth() / 2f / scale : w / 8f;
                drawable.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                drawable.draw(canvas);
            }
        }
        return result;
    }

    /** Writes the edited photo into ".sel_img" and puts it in the selection in place of the photo. */
    public void save() {
        File dir = FileUtils.getImageDirectory();
        File old = new File(imagePath);
        String name;
        // The photo is already a copy in the app's folder when its parent is that folder, and then
        // the new name keeps its stem, for example "3.jpg" becomes "3_<millis>.jpg".
        if (dir.equals(old.getParentFile())) {
            // keeps the copy's place in the name order of the selection copies
            name = old.getName().replaceFirst("\\.[^.]*$", "") + "_" + System.currentTimeMillis() + ".jpg";
        } else {
            // A photo from elsewhere is named by time and then position, padded to three digits:
            // position 7 gives "<millis>_007.jpg".
            name = String.format(Locale.US, "%d_%03d.jpg", System.currentTimeMillis(), MyApplication.editImagePosition);
        }
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            render().compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write returns before the old file or the selection is touched, so the photo
            // stays as it was and the screen stays open.
            return;
        }
        if (dir.equals(old.getParentFile())) {
            // The old file is deleted only after the new one is written, and only when it lies in
            // the app's folder, so a photo from elsewhere is never deleted.
            old.delete();
        }
        ImageData image = new ImageData();
        image.imagePath = file.getAbsolutePath();
        image.uri = Uri.fromFile(file);
        // set replaces the entry in place, so editImagePosition must be a valid index in the
        // selection.
        MyApplication.getInstance().getImages().set(MyApplication.editImagePosition, image);
        MyApplication.isImageListChanged = true;
        setResult(RESULT_OK);
        finish();
    }

    /** The bitmap with one of the twelve effects; 0 is the photo as it is. */
    public static Bitmap applyEffect(Bitmap source, int effect) {
        if (effect == EFFECT_BLUR) {
            // Blur takes its own path through BlurUtils, without any colour matrix.
            return BlurUtils.blur(source, 9, false);
        }
        ColorMatrix matrix = new ColorMatrix();
        switch (effect) {
            case 0:
                // The same bitmap object comes back, not a copy; render's check against original
                // depends on this.
                return source;
            case 1: // grey
                matrix.setSaturation(0);
                break;
            case 2: // sepia
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                // Sepia greys the photo first and then keeps red while scaling green by 0.88 and
                // blue by 0.7, so a grey of 200 becomes (200, 176, 140).
                tint.setScale(1f, 0.88f, 0.7f, 1f);
                matrix.postConcat(tint);
                break;
            case 3: // negative
                // Each colour channel becomes 255 minus itself while alpha is kept, so a red of
                // 200 becomes 55.
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 4: // warm
                matrix.setScale(1.15f, 1f, 0.85f, 1f);
                break;
            case 5: // cool
                matrix.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case 6: // bright
                // This adds 40 to red, green and blue, capped at 255: 100 becomes 140 and 230
                // becomes 255.
                matrix.set(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0});
                break;
            case 7: // dark
                matrix.setScale(0.7f, 0.7f, 0.7f, 1f);
                break;
            case 8: // contrast
                // Each channel becomes 1.5 × c − 64, so values spread away from 128: 128 stays
                // 128, 200 becomes 236 and 50 becomes 11.
                matrix.set(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0});
                break;
            case 9: // vivid
                matrix.setSaturation(1.8f);
                break;
            default: // faded
                // Index 10 lands here, and so does any other index without its own case, including
                // negative ones.
                matrix.setSaturation(0.5f);
                break;
        }
        // The filtered result is drawn into a new bitmap, so every effect except 0 returns a fresh
        // mutable bitmap and leaves the source untouched.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Moves a text or sticker with the finger; touching a text selects it for the font list. */
    private class DragListener implements View.OnTouchListener {
        private float startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The start point is stored as the finger position minus the current
                    // translation, so a second drag continues from where the view was left. With a
                    // translation of 50 and the finger at 300, the start is 250, and moving the
                    // finger to 320 gives a translation of 70.
                    startX = event.getRawX() - v.getTranslationX();
                    startY = event.getRawY() - v.getTranslationY();
                    if (v instanceof TextView) {
                        currentText = (TextView) v;
                    }
                    // Consuming the down event is what makes the move events come to this
                    // listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationX(event.getRawX() - startX);
                    v.setTranslationY(event.getRawY() - startY);
                    return true;
                default:
                    return true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by Up writes nothing, so all edits on this screen are dropped.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
