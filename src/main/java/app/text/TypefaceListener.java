package app.text;

import android.graphics.Typeface;

/**
 * Picks from FontAdapter and StickerAdapter on a title card.
 */
public interface TypefaceListener {

    /** A font was picked for the selected text. */
    void setTypeface(Typeface typeface);

    /** A sticker was picked: resId is its drawable. */
    void onStickerPicked(int resId);
}
