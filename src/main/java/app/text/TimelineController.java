package app.text;

/**
 * What NewTitleActivity asks of the card on the current tab (TitleFramesFragment, PreviewFragment).
 */
public interface TimelineController {

    /** Shows or hides the card's lists for the edit icon whose view id is given. */
    void seekTo(int viewId);

    /** Starts picking a photo to crop and add as a sticker. */
    void prepare();

    /** Toggles the caption input. */
    void stop();

    /** Toggles the sticker sheet. */
    void next();

    /** Saves the card as a frame image. */
    void release();

    /** Shows the frame chosen on the other card (NewTitleActivity.selectedFramePosition). */
    void pause();

    /** Visibility of the frame list (View.VISIBLE, INVISIBLE or GONE). */
    int getState();
}
