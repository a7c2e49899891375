package com.zenvaza.photovideomaker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.locale.FileUtils;
import app.locale.LocaleHelper;
import app.locale.PrefsManager;

import app.media.model.ImageData;
import app.media.model.MediaClip;
import app.text.TextStyleListener;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import moviemaker.theme.MovieTheme;

/**
 * Application object: holds the project state shared by the screens (selected images, theme,
 * music, title flags) and the output video size.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // Screen size, filled in onCreate.
    public static int screenWidth, screenHeight;
    // Size taken from the screen by the splash.
    public static int videoWidth, videoHeight;
    // Output video size chosen in the settings ("W*H" of array/video_height_width).
    public static int VIDEO_WIDTH, VIDEO_HEIGHT;

    // Project mode flags.
    public static boolean isEditMode;
    public static boolean isStoryMode;

    // Image list flags.
    public static boolean isCarouselMode;
    public static boolean isImageListChanged;
    public static int editImagePosition;

    // Title frame flags.
    public static boolean isTitleAdded;
    public static boolean isStartTitleMissing, isEndTitleMissing;
    public static boolean isStartTitleSaved, isEndTitleSaved;
    public static boolean startFrameChanged;
    // The title cards offer the first / last photo as a frame (slot 1 of their frame lists).
    public static boolean useGalleryImages = true;

    /** Images of the current project. */
    public ArrayList<ImageData> imageList = new ArrayList<>();
    public int selectedIndex;

    /** Image folders found by the last scan. */
    private final ArrayList<String> imageFolders = new ArrayList<>();

    public MediaClip selectedMusic;
    public boolean isDefaultMusic = true;

    public MovieTheme selectedTheme;
    private String currentTheme;
    public ArrayList<String> videoImages = new ArrayList<>();
    public TextStyleListener textStyleListener;
    public boolean playerRequested;

    public boolean isBackFromTitle;
    public int storyThemeId, themeId;
    public int selectedFrameIndex;

    public int startPosition;
    public int currentPosition;
    public boolean fromNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works in everything onCreate starts. Before this runs it
        // returns null.
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        FileUtils.init();
        // Read once at start. After the quality preference changes, this must be called again.
        loadVideoSize();
        // The saved language applies to the application and to every activity as it is created.
        LocaleHelper.applySaved(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LocaleHelper.applySaved(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Output size of the saved quality (pref_key_video_quality, default 2), "W*H". */
    public void loadVideoSize() {
        // The saved value indexes the array, so an index outside it throws
        // ArrayIndexOutOfBoundsException. The default 2 needs at least three entries.
        String size = getResources().getStringArray(R.array.video_height_width)[
                PrefsManager.getInstance(this).getInt("pref_key_video_quality", 2)];
        // split takes a regex, and a bare "*" throws PatternSyntaxException, hence Pattern.quote.
        // For example, "1280*720" gives width 1280 and height 720.
        VIDEO_WIDTH = Integer.parseInt(size.split(Pattern.quote("*"))[0]);
        VIDEO_HEIGHT = Integer.parseInt(size.split(Pattern.quote("*"))[1]);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** True when a service of the given class is running in this app. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE means no limit on how many entries come back.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Last path segment of a path or URL. */
    public static String getFileName(String path) {
        // For example, "a/b/c.jpg" gives "c.jpg". A path without '/' comes back whole, and one
        // ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Photos of each image folder found by the last scan, newest first. */
    private final java.util.Map<String, ArrayList<ImageData>> folderImages = new java.util.LinkedHashMap<>();

    /** Scans the device's images (synchronous) and groups them by folder (album). */
    public void initImages() {
        // Both are cleared first, so folders that have disappeared are not kept from an earlier
        // scan.
        imageFolders.clear();
        folderImages.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + ", " + MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // A row without a bucket name gives null, which is then kept as a folder key like any
            // other.
            String folder = cursor.getString(2);
            // The map entry is made together with the list entry, so the get below never returns
            // null.
            if (!imageFolders.contains(folder)) {
                imageFolders.add(folder);
                folderImages.put(folder, new ArrayList<ImageData>());
            }
            ImageData image = new ImageData();
            image.imagePath = cursor.getString(1);
            image.uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            folderImages.get(folder).add(image);
        }
        cursor.close();
    }

    /** Photos of one folder of the last scan; empty for an unknown folder. */
    public ArrayList<ImageData> getFolderImages(String folder) {
        ArrayList<ImageData> images = folderImages.get(folder);
        // An unknown folder gets a new empty list on every call. Adding to it does not change the
        // scan.
        return images != null ? images : new ArrayList<ImageData>();
    }

    public List<String> getImageFolders() {
        // Returns the live list, which the next initImages clears and refills.
        return imageFolders;
    }

    public ArrayList<ImageData> getImages() {
        // The live selection, shared by every screen through the application object.
        return imageList;
    }

    public void removeImage(int index) {
        imageList.remove(index);
    }

    public void setStartPosition(int position) {
        startPosition = position;
    }

    public void setCurrentTheme(String theme) {
        currentTheme = theme;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setTextStyleListener(TextStyleListener listener) {
        textStyleListener = listener;
    }

    /** mp3 songs the device's MediaStore knows (path, title, length in ms); never null. */
    public ArrayList<MediaClip> getMusicList() {
        ArrayList<MediaClip> songs = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.MIME_TYPE + "=?",
                new String[]{"audio/mpeg"}, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            MediaClip clip = new MediaClip();
            clip.setPath(cursor.getString(0));
            clip.setThumbnail(cursor.getString(1));
            // DURATION is in ms, so the clip starts out ending at the song's end.
            clip.setEndTime(cursor.getLong(2));
            songs.add(clip);
        }
        cursor.close();
        return songs;
    }

    public void setSelectedMusic(MediaClip clip) {
        selectedMusic = clip;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }
}
