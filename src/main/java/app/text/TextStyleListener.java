package app.text;

/**
 * Receives the render progress: the frame phase, the video phase and the finished video's path.
 */
public interface TextStyleListener {

    /** The video is done; videoPath is the new MP4. */
    void onVideoCreated(String videoPath);

    /** Frame creation progress, 0..100. */
    void onFrameProgress(float progress);

    /** Video encoding progress, 0..100. */
    void onVideoProgress(float progress);
}
