package app.text;

import android.view.View;

/**
 * Told by StickerTouchListener what happens to a text or sticker on a title card.
 */
public interface TextTouchListener {

    /** The view was touched. */
    void onTextFocusChanged(View view);

    /** The view was dropped on the delete icon. */
    void onTextRemoved(View view);

    /** The view started moving. */
    void onTextHoldAndMove(View view);

    /** The drag ended; view is null when it ended on the delete icon. */
    void onRemoveHold(View view);

    /** True while the dragged view is over the delete icon. */
    void setEditable(boolean overDelete);
}
