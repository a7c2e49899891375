package app.locale;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders and file deletion. Finished videos go to Download/VideoEditor; the working,
 * selection, frame and music folders are hidden folders inside it.
 */
public class FileUtils {

    // Finished videos: Download/VideoEditor.
    public static File outputDir;
    // Title frames.
    public static File frameFolder;
    // Trimmed and downloaded songs.
    public static File musicDir;
    // Trimmed local songs.
    public static File tempAudioDir;
    // Online song copies.
    public static File tempDir;

    static {
        // The folders are set when the class loads; init can be called again to set them afresh.
        init();
    }

    /** Sets the folders from the current external storage. */
    public static void init() {
        // The folder the album lists: Download/VideoEditor in the external storage.
        outputDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + File.separator + "VideoEditor");
        frameFolder = new File(outputDir, ".frames");
        musicDir = new File(outputDir, ".music");
        tempAudioDir = new File(outputDir, ".temp_audio");
        tempDir = new File(outputDir, ".temp");
    }

    /** Folder the video frames are written to while rendering. */
    public static File getWorkingDir() {
        File dir = new File(outputDir, ".working");
        // Created on every call, so the folder exists even after it was deleted; the result of
        // mkdirs is not checked.
        dir.mkdirs();
        return dir;
    }

    /** Folder of the copied selection (".sel_img", kept by the clean-up). */
    public static File getImageDirectory() {
        File dir = new File(outputDir, ".sel_img");
        dir.mkdirs();
        return dir;
    }

    /** Folder the title screen copies the project clips into (the working folder, not the selection's). */
    public static File getImageFolder() {
        return getWorkingDir();
    }

    /** Empties the selection copy. */
    public static void clearSelection() {
        // listFiles gives null when the folder is missing or unreadable; then nothing is deleted.
        File[] files = getImageDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // Children go first, because File.delete fails on a folder that is not empty; a plain file
        // gives null here.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /** Milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long millis) {
        // Example: 3725000 ms is 3725 s, shown as "1:02:05"; 65000 ms is "1:05". Locale.US keeps
        // the digits ASCII.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Keeps the selection as copies in ".sel_img": photos from elsewhere are copied in and the list
     * is pointed at the copies; copies no longer in the list are deleted (title frames stay).
     */
    public static void saveSelection(java.util.List<app.media.model.ImageData> images) throws java.io.IOException {
        File dir = getImageDirectory();
        java.util.HashSet<String> kept = new java.util.HashSet<>();
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < images.size(); i++) {
            app.media.model.ImageData image = images.get(i);
            File source = new File(image.imagePath);
            // A photo already in the selection folder is kept as it is and not copied again.
            if (!dir.equals(source.getParentFile())) {
                // names sort in selection order: time of the save, then the position
                File copy = new File(dir, String.format(Locale.US, "%d_%03d.jpg", stamp, i));
                copyFile(source, copy);
                image.imagePath = copy.getAbsolutePath();
                image.uri = android.net.Uri.fromFile(copy);
            }
            // The path after copying, so the copy is what the clean-up below keeps.
            kept.add(image.imagePath);
        }
        // Runs after all copies are made, so none of the new ones is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!kept.contains(file.getAbsolutePath()) && !isTitleFrame(file)) {
                    deleteFile(file);
                }
            }
        }
    }

    /** The previous selection: the copies in ".sel_img" in name order, title frames left out. */
    public static java.util.ArrayList<app.media.model.ImageData> loadSelection() {
        java.util.ArrayList<app.media.model.ImageData> images = new java.util.ArrayList<>();
        File[] files = getImageDirectory().listFiles();
        if (files == null) {
            return images;
        }
        // Files of one folder sort by name here, giving save time, then position.
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && !isTitleFrame(file)) {
                app.media.model.ImageData image = new app.media.model.ImageData();
                image.imagePath = file.getAbsolutePath();
                image.uri = android.net.Uri.fromFile(file);
                images.add(image);
            }
        }
        return images;
    }

    private static boolean isTitleFrame(File file) {
        return file.getName().startsWith("Start_frame_") || file.getName().startsWith("End_frame_");
    }

    /** Copies a file's bytes to another file. */
    public static void copyFile(File source, File dest) throws java.io.IOException {
        java.io.InputStream in = new java.io.FileInputStream(source);
        java.io.OutputStream out = new java.io.FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed even when the copy fails.
            in.close();
            out.close();
        }
    }
}
