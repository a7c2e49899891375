package app.text;

/**
 * Receives the render progress: the frame phase, the video phase and the finished video's path.
 */
public interface TextStyleListener {

    /** The video is done; videoPath is the new MP4. */
    void setText2(String videoPath);

    /** Frame creation progress, 0..100. */
    void setTextSize(float progress);

    /** Video encoding progress, 0..100. */
    void setLetterSpacing(float progress);
}
