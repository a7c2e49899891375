package common.codec.audio;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A decoded song as a list of frame gains (the loudest sample of each frame), for drawing its
 * waveform, and the cutting of a range of frames into a new file. Decoding and cutting run
 * through FFmpegKit.
 */
public class SoundFile {

    /** Extensions the decoder accepts; any other file gives no SoundFile. */
    public static final String[] EXTENSIONS = {"mp3", "wav", "m4a", "aac", "ogg"};

    /** Decoding rate (mono) and samples per frame: about 43 frames a second. */
    public static final int SAMPLE_RATE = 44100;
    public static final int SAMPLES_PER_FRAME = 1024;

    public interface ProgressListener {
        /** fractionComplete 0..1; return false to cancel. */
        boolean reportProgress(double fractionComplete);
    }

    private final String path;
    private int numFrames;
    private int[] frameGains;

    private SoundFile(String path) {
        this.path = path;
    }

    /**
     * Decodes the file. Returns null when the extension is not supported; throws when the file
     * is missing or cannot be decoded.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        // Locale.US lowercasing lets upper-case extensions match under any default locale.
        String name = file.getName().toLowerCase(Locale.US);
        // Only the text after the last dot counts; a name without a dot gives null.
        String[] parts = name.split("\\.");
        if (parts.length < 2 || !isSupported(parts[parts.length - 1])) {
            return null;
        }
        // Checked after the extension, so a missing file with an unknown extension still gives
        // null.
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile(path);
        soundFile.decode(listener);
        return soundFile;
    }

    public static boolean isSupported(String extension) {
        for (String e : EXTENSIONS) {
            if (e.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Has ffmpeg write 16-bit mono PCM, then reads it frame by frame. */
    private void decode(ProgressListener listener) throws IOException {
        // The temporary PCM file is removed in finally, whether decoding succeeds, throws or is
        // cancelled.
        File pcm = File.createTempFile("sound", ".pcm");
        try {
            if (listener != null) {
                listener.reportProgress(0);
            }
            // -y overwrites the empty file createTempFile already made; -vn drops any video
            // stream.
            FFmpegSession session = FFmpegKit.execute(new String[]{"-y", "-i", path, "-vn",
                    "-f", "s16le", "-acodec", "pcm_s16le", "-ac", "1", "-ar",
                    String.valueOf(SAMPLE_RATE), pcm.getAbsolutePath()});
            if (!ReturnCode.isSuccess(session.getReturnCode())) {
                throw new IOException("Cannot decode " + path);
            }
            long total = pcm.length();
            int frameBytes = SAMPLES_PER_FRAME * 2;
            // Rounded up so a partial last frame gets a slot: 5000 bytes at 2048 per frame give 3
            // frames.
            frameGains = new int[(int) ((total + frameBytes - 1) / frameBytes)];
            numFrames = 0;
            byte[] buffer = new byte[frameBytes];
            long read = 0;
            try (InputStream in = new BufferedInputStream(new FileInputStream(pcm))) {
                int n;
                while ((n = readFully(in, buffer)) > 0) {
                    int gain = 0;
                    // An odd trailing byte is skipped.
                    for (int i = 0; i + 1 < n; i += 2) {
                        // Little-endian: low byte masked, high byte shifted; the short cast
                        // restores the sign, so −32768 gives a gain of 32768.
                        int sample = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                        if (sample > gain) {
                            gain = sample;
                        }
                    }
                    frameGains[numFrames++] = gain;
                    read += n;
                    // Returning false stops reading; numFrames then counts only the frames read,
                    // and the rest of the array stays 0.
                    if (listener != null && !listener.reportProgress((double) read / total)) {
                        break;
                    }
                }
            }
        } finally {
            pcm.delete();
        }
    }

    /**
     * Fills the buffer unless the stream ends, so every frame but the last has exactly 1024
     * samples; returns 0 at the end.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        return off;
    }

    public String getPath() {
        return path;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** Loudest sample (0..32768) of each frame. */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /** Writes frames startFrame..startFrame+numFrames of the song to outFile (format by its extension). */
    public void writeFile(File outFile, int startFrame, int numFrames) throws Exception {
        // Frames become seconds: frame 431 starts at 431 × 1024 / 44100 ≈ 10.008 s.
        double start = (double) startFrame * SAMPLES_PER_FRAME / SAMPLE_RATE;
        double length = (double) numFrames * SAMPLES_PER_FRAME / SAMPLE_RATE;
        // -ss before -i seeks the input; Locale.US keeps the decimal mark a dot.
        FFmpegSession session = FFmpegKit.execute(new String[]{"-y", "-ss",
                String.format(Locale.US, "%.3f", start), "-i", path, "-t",
                String.format(Locale.US, "%.3f", length), "-vn", outFile.getAbsolutePath()});
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            // Only the full-disk case gets its own message, found by matching ffmpeg's output
            // text.
            throw new IOException(session.getOutput().contains("No space left on device")
                    ? "No space left on device" : "Cannot write " + outFile);
        }
    }
}
