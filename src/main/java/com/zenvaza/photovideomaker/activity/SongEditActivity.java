/*
 * Lets the user browse storage for mp3 files and folders, pick a song, see its waveform, choose a
 * range with two markers, play that range and save it as the selected music. onCreate builds the
 * views, binds MusicPlayer, starts a folder scan on a worker thread and runs LoadSongsTask, which
 * picks the first song from MyApplication's music list and calls loadAudio. loadAudio decodes the
 * file into soundFile on mLoadThread and posts onAudioLoaded back through mHandler. From then on
 * every touch, marker, key and draw callback edits the shared pixel fields (mStartPos, mEndPos,
 * mOffset, mOffsetGoal, mMaxPos) and calls updateDisplay, which moves the view one step and places
 * the markers. saveClip writes the frames in the range to temp.mp3 in FileUtils.musicDir, stores
 * it on MyApplication and finishes with RESULT_OK.
 */
package com.zenvaza.photovideomaker.activity;

import androidx.core.view.MenuItemCompat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import common.codec.audio.SoundFile;
import app.music.ui.MusicBaseActivity;
import common.media.app.base.PreferenceHelper;
import app.media.model.MediaClip;
import app.music.service.MusicPlayer;
import app.locale.AdBannerLoader;
import app.locale.FileUtils;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.helpers.MusicService;
import com.zenvaza.photovideomaker.view.MarkerView;
import com.zenvaza.photovideomaker.view.WaveformView;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the marker and waveform listener interfaces, so those views call back into this
 * activity. All positions here are pixels of the waveform at its current zoom level, and they
 * change whenever the zoom does.
 */
public class SongEditActivity extends MusicBaseActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    /**
     * Static flag set to true only after saveClip has written a clip; nothing in this class reads
     * it.
     */
    public static boolean sSongSaved;

    /**
     * The value "record" means no song is chosen: onCreateOptionsMenu then shows an empty menu and
     * LoadSongsTask skips loadAudio.
     */
    public String mFilename = "record";
    public WaveformView waveform;
    public MarkerView startMarker;
    public MarkerView endMarker;
    public TextView startText;
    public TextView endText;

    public ImageButton playButton;

    /**
     * Measured waveform width in pixels, refreshed on every waveformDraw. Half of it is subtracted
     * to centre a marker or the playhead, and it stays 0 until the first draw.
     */
    public int mWidth;
    /**
     * mMaxPos is the last pixel of the song; clampToRange keeps marker positions within
     * 0..mMaxPos.
     */
    public int mMaxPos;
    public int mStartPos;
    public int mEndPos;
    /**
     * Whether each marker is drawn at alpha 1, so updateDisplay changes alpha only when a marker
     * crosses the left edge of the screen.
     */
    public boolean mStartVisible;
    public boolean mEndVisible;
    /**
     * Last positions written to the text fields; -1 forces mUpdateRunnable to rewrite both on its
     * next tick.
     */
    public int mOldStartPos;
    public int mOldEndPos;
    /**
     * mOffset is the waveform pixel shown at the left edge of the screen. mOffsetGoal is where it
     * should end up, and updateDisplay eases mOffset toward it.
     */
    public int mOffset;
    public int mOffsetGoal;
    /**
     * Negated fling speed from waveformFling. updateDisplay scrolls by a thirtieth of it per call
     * and lowers its size by 80 each call until it is zero.
     */
    public int mFlingVelocity;
    /**
     * Playback window in milliseconds set by playFrom; updateDisplay stops playback once the
     * player position reaches mPlayEndMs.
     */
    public int mPlayStartMs;
    public int mPlayEndMs;
    public Handler mHandler;
    public boolean mPlaying;
    public boolean mTouchDragging;
    /**
     * Finger x and offset at touch start; a drag computes the new offset from these, not from the
     * previous move.
     */
    public float mTouchStart;
    public int mTouchStartOffset;
    public int mTouchStartMarkerPos;
    public int mTouchEndMarkerPos;
    /**
     * Time of the last waveform touch start; waveformTouchEnd treats a touch shorter than 300 ms
     * as a tap.
     */
    public long mLastTouchTime;
    public float mDensity;
    /**
     * Marker insets and margins in pixels, computed from density-independent values in
     * setupLayout.
     */
    public int mStartMarkerInset;
    public int mEndMarkerInset;
    public int mMarkerTopMargin;
    public int mMarkerBottomMargin;
    /**
     * onDestroy joins all three threads, if set, before the activity is torn down.
     */
    public Thread mLoadThread;
    public Thread mSecondaryThread;
    public Thread mTertiaryThread;
    /**
     * When mTempPath is set, onDestroy deletes that file and the mTempUri content entry.
     */
    public String mTempPath;
    public Uri mTempUri;
    /**
     * When true, onAudioLoaded starts playback from mStartPos as soon as decoding ends; a list tap
     * sets it.
     */
    public boolean mSeekOnLoad = false;
    /**
     * Song list from MyApplication, filled by LoadSongsTask. List taps and the search option read
     * it, so they need the task to have finished.
     */
    public ArrayList<MediaClip> mSongs;
    public MediaClip mCurrentSong;

    public File mFile;

    /**
     * Absolute paths of the folders and mp3 files listed as rows.
     */
    public ArrayList<String> mPaths;

    /**
     * Folder being browsed; onBackPressed compares it with the storage root to decide whether to
     * leave the activity.
     */
    public File mCurrentDir;

    /**
     * Read once in the constructor, so later mounting changes are not seen by this instance.
     */
    public Boolean mExternalStorageMounted;

    public ListView mPathList;

    public FileListAdapter mAdapter;

    /**
     * Time of the last progress update in loadAudio, so the dialog is updated at most every 100
     * ms.
     */
    public long mStartTime;

    /**
     * The load thread posts onAudioLoaded only while this is true. The progress listener returns
     * it to SoundFile, and onDestroy and the dialog's cancel listener clear it.
     */
    public boolean mRunning;
    public boolean mCancelled;

    public ProgressDialog mProgressDialog;
    public SoundFile soundFile;
    /**
     * Set while a marker is moved with keys. While set, waveformDraw stops easing toward
     * mOffsetGoal unless playback or a fling is under way.
     */
    public boolean keyboardMode;
    public boolean mPrefsFlag;
    public Toolbar mToolbar;
    public AlertDialog mAlertDialog;
    public Uri fileUri;
    /**
     * List position of the song last tapped.
     */
    public int mSelectedIndex;

    public ProgressBar mLoader;

    public Runnable mUpdateRunnable = new Runnable() {
        public void run() {
            // A field with focus is skipped, so a value being typed is not overwritten. The last
            // written position is remembered, so text changes only when the position does. The
            // runnable reposts itself every 100 ms until onDestroy removes it.
            if (mStartPos != mOldStartPos && !startText.hasFocus()) {
                startText.setText(formatPosition(mStartPos));
                mOldStartPos = mStartPos;
            }
            if (mEndPos != mOldEndPos && !endText.hasFocus()) {
                endText.setText(formatPosition(mEndPos));
                mOldEndPos = mEndPos;
            }
            mHandler.postDelayed(mUpdateRunnable, 100);
        }
    };

    /**
     * playFrom toggles: a click while playing stops playback instead of restarting it.
     */
    public View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            playFrom(mStartPos);
        }
    };

    /**
     * External storage state is captured here, at construction, and never read again.
     */
    public SongEditActivity() {
        mFilename = "record";
        mExternalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // Reads the storage volume list through reflection and returns the first
    // volume path whose removable flag matches the requested one.
    public static String findVolumePath(final Context context, boolean isRemovable) {
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Returns null when a reflective lookup or call throws, or when no volume has the
            // requested removable flag; failures are only logged.
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storage.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClass.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storage);

            // getVolumeList yields an array object, so java.lang.reflect.Array reads its length
            // and elements without a typed cast.
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovableMethod.invoke(storageVolumeElement);
                if (isRemovable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Starts MusicService with the action string "musicservicecommand"; what the service does with
     * it is decided in MusicService.
     */
    public static void startMusicService(Context context) {
        Intent playIntent = new Intent(context, MusicService.class);
        playIntent.setAction("musicservicecommand");
        context.startService(playIntent);
    }

    /**
     * Mirrors mPlaying in the button icon and sets the matching content description for
     * accessibility services.
     */
    public final void updatePlayButton() {
        if (mPlaying) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Runs on the UI thread after decoding. It resets scrolling and sets the range to the first 15
     * seconds. For a song shorter than that, secondsToPixels(15) is past mMaxPos, so the end
     * marker is pulled back to the song's last pixel.
     */
    public final void onAudioLoaded() {
        waveform.setSoundFile(soundFile);
        waveform.applyDensity(mDensity);
        mMaxPos = waveform.maxPos();
        mOldStartPos = -1;
        mOldEndPos = -1;

        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        initRange();
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        updateDisplay();
        if (mSeekOnLoad) {
            playFrom(mStartPos);
        }
    }

    /**
     * Uses the monotonic nanoTime clock, so differences stay right if the wall clock changes; the
     * absolute value means nothing.
     */
    public final long currentTimeMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Synchronized on the activity, the same lock as updateDisplay and playFrom. mPlaying is
     * cleared only when the player reports it has stopped, and -1 is passed to the waveform as the
     * playback position.
     */
    public final synchronized void stopPlayback() {
        MusicPlayer.pause();
        if (!MusicPlayer.isPlaying()) {
            mPlaying = false;
        }
        waveform.setPlayback(-1);
        updatePlayButton();
    }

    public final void loadAd() {
        AdBannerLoader adBannerLoader = new AdBannerLoader();
        adBannerLoader.loadBanner(this, R.id.adView);
    }

    /**
     * Builds the top-level list on a worker thread, in this order: removable-volume folders,
     * primary-storage folders, primary-storage mp3 files, then removable-volume mp3 files. An
     * entry is kept only when countMediaFiles finds at least one MediaStore mp3 at or under its
     * path. The UI thread then shows the list through a new adapter.
     */
    public final void scanMusicFiles() {
        mLoader.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {

            public void run() {

                // A new list is built here. The adapter on screen keeps its own copy, so the rows
                // don't change until the new adapter is set.
                mPaths = new ArrayList<>();
                // Starts empty, so the checks below handle both a missing volume and a null
                // listFiles result.
                File[] content = {};

                if (mExternalStorageMounted) {
                    String externalSDPath
                            = findVolumePath(getApplicationContext(), true);

                    if (externalSDPath != null) {
                        mCurrentDir = new File(externalSDPath);
                        content = mCurrentDir.listFiles(new Mp3FileFilter());

                        if (content != null && content.length > 0) {

                            for (int i = 0; i < content.length; i++) {

                                String path = content[i].getAbsolutePath();
                                // One MediaStore query per child entry; this is why the whole scan
                                // runs off the UI thread.
                                int length = countMediaFiles(content[i].getAbsolutePath());

                                if (length != 0 && path.length() != 0) {
                                    if (new File(content[i].getAbsolutePath()).isDirectory()) {
                                        mPaths.add(path);
                                    }
                                }
                            }
                        }
                    }
                }

                // mCurrentDir ends as the primary storage root whatever the removable volume held.
                String primaryStoragePath = Environment.getExternalStorageDirectory().toString();

                if (primaryStoragePath != null) {

                    mCurrentDir = new File(primaryStoragePath);

                    try {
                        content = mCurrentDir.listFiles(new Mp3FileFilter());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (content != null && content.length > 0) {

                        for (int i = 0; i < content.length; i++) {

                            String filename = "";
                            try {
                                filename = content[i].getAbsolutePath();

                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }

                            int length = countMediaFiles(content[i].getAbsolutePath());

                            if (filename != null && filename.length() != 0 && length != 0) {
                                if (new File(content[i].getAbsolutePath()).isDirectory()) {
                                    mPaths.add(filename);
                                }
                            }

                        }

                        // A second pass over the same listing adds files after every folder, so
                        // folders are listed first.
                        for (int i = 0; i < content.length; i++) {

                            String filename = "";
                            try {
                                filename = content[i].getAbsolutePath();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            int length = countMediaFiles(content[i].getAbsolutePath());

                            if (filename != null && filename.length() != 0 && length != 0) {
                                if (new File(content[i].getAbsolutePath()).isFile()) {
                                    mPaths.add(filename);
                                }
                            }
                        }
                    }
                }

                if (mExternalStorageMounted) {
                    String externalSDPath
                            = findVolumePath(getApplicationContext(), true);

                    if (externalSDPath != null) {
                        // mCurrentDir stays the primary storage root, the top level back leaves from.
                        content = new File(externalSDPath).listFiles(new Mp3FileFilter());
                        if (content != null && content.length > 0) {

                            for (int i = 0; i < content.length; i++) {

                                String path = content[i].getAbsolutePath();
                                int length = countMediaFiles(content[i].getAbsolutePath());

                                if (length != 0 && path.length() != 0) {
                                    if (new File(content[i].getAbsolutePath()).isFile()) {
                                        mPaths.add(path);
                                    }
                                }
                            }
                        }
                    }
                }

                // Views may only be touched on the UI thread, so the list and loader are updated
                // there.
                runOnUiThread(new Runnable() {

                    public void run() {
                        mLoader.setVisibility(View.GONE);
                        mAdapter = new FileListAdapter(SongEditActivity.this,
                                0,
                                mPaths);

                        mPathList.setAdapter(mAdapter);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Shows a horizontal progress dialog, points MusicPlayer at the file and decodes it into
     * soundFile on mLoadThread. On success onAudioLoaded is posted through mHandler. A null result
     * or an exception posts an alert instead, and that alert finishes the activity when dismissed.
     */
    public final void loadAudio() {
        mFile = new File(mFilename);
        // Uses the current clip's getThumbnail value as the window title.
        setTitle(mCurrentSong.getThumbnail());

        // Seeds the progress throttle so the first update comes 100 ms after the start.
        mStartTime = currentTimeMillis();
        mRunning = true;
        mCancelled = false;

        mProgressDialog = new ProgressDialog(this, R.style.Theme_MovieMaker_AlertDialog);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mRunning = false;
            }
        });
        mProgressDialog.show();

        // Updates the bar at most every 100 ms: with a dialog maximum of 100 and fractionComplete
        // 0.42 the bar is set to 42. It returns mRunning to SoundFile on every call.
        final SoundFile.ProgressListener listener =
                new SoundFile.ProgressListener() {
                    public boolean reportProgress(double fractionComplete) {

                        long now = currentTimeMillis();
                        if (now - mStartTime > 100) {
                            int max = mProgressDialog.getMax();
                            mProgressDialog.setProgress((int) (max * fractionComplete));
                            mStartTime = now;
                        }
                        return mRunning;
                    }
                };

        // Errors from setting the player source are only logged; decoding still goes ahead.
        try {
            MusicPlayer.setDataSource(mFile.getAbsolutePath());
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
        }

        new Thread() {
            @Override
            public void run() {
                // Reads the preference flag on its own short-lived thread.
                mPrefsFlag = PreferenceHelper.readFlag(getPreferences(MODE_PRIVATE));
            }
        }.start();

        mLoadThread = new Thread() {
            @Override
            public void run() {
                try {
                    soundFile = SoundFile.create(mFile.getAbsolutePath(),
                            listener);

                    // Builds the error from the file name. "song.MP3" is lowercased and split on
                    // dots into ["song", "mp3"], so the message ends with " mp3"; a name without a
                    // dot gives one part and the no-extension message.
                    if (soundFile == null) {
                        mProgressDialog.dismiss();
                        final String name = mFile.getName().toLowerCase();
                        final String[] components = name.split("\\.");
                        final String err;
                        if (components.length < 2) {
                            err = getResources().getString(
                                    R.string.no_extension_error);
                        } else {
                            err = getResources().getString(
                                    R.string.bad_extension_error) + " " +
                                    components[components.length - 1];
                        }
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                // A non-null exception makes showAlert use the failure title and
                                // set RESULT_CANCELED.
                                showAlert(new Exception(), err);
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }
                } catch (final Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();

                    final Runnable runnable = new Runnable() {
                        public void run() {
                            showAlert(e, getResources().getText(R.string.read_error));
                        }
                    };
                    mHandler.post(runnable);
                    return;
                }

                // When mRunning was cleared and mCancelled is false, the thread just ends without
                // loading or finishing.
                mProgressDialog.dismiss();
                if (mRunning) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onAudioLoaded();
                        }
                    };
                    mHandler.post(runnable);
                } else if (mCancelled) {
                    finish();
                }
            }
        };
        mLoadThread.start();
    }

    /**
     * Runs from onCreate and again on each configuration change, so it wires the new view
     * instances every time. At density 2, for example, the start inset is 46 × 2 = 92 pixels.
     */
    public final void setupLayout() {
        setContentView(R.layout.activity_add_music);
        initViews();

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        mStartMarkerInset = (int) (46 * mDensity);
        mEndMarkerInset = (int) (48 * mDensity);

        mMarkerTopMargin = (int) (10 * mDensity);
        mMarkerBottomMargin = (int) (10 * mDensity);

        startText = findViewById(R.id.starttext);
        startText.addTextChangedListener(mTextWatcher);

        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(mTextWatcher);

        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(mPlayClickListener);
        updatePlayButton();
        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);

        mMaxPos = 0;
        mOldStartPos = -1;
        mOldEndPos = -1;

        // On a rebuild soundFile survives but the waveform view is new, so the decoded sound is
        // attached again and mMaxPos comes from it.
        if (soundFile != null && !waveform.hasSoundFile()) {
            waveform.setSoundFile(soundFile);
            waveform.applyDensity(mDensity);
            mMaxPos = waveform.maxPos();
        }

        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        mStartVisible = true;

        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        mEndVisible = true;

        updateDisplay();
    }

    /**
     * Always saves under the title "temp"; buildOutputPath deletes any earlier temp.mp3 first.
     */
    public final void stopAndSave() {
        if (mPlaying) {
            stopPlayback();
        }
        saveClip("temp");
    }

    /**
     * Default range from 0 to 15 seconds; onAudioLoaded clamps the end to the song length.
     */
    public final void initRange() {
        mStartPos = waveform.secondsToPixels(0.0);
        mEndPos = waveform.secondsToPixels(15.0);
    }

    /**
     * The centerOn methods also redraw through scrollTo. The setOffsetTo methods only set the
     * goal, which updateDisplay then eases toward.
     */
    public final void centerOnEndMarker() {
        scrollTo(mEndPos - (mWidth / 2));
    }

    public final void setOffsetToEndMarker() {
        setOffsetClamped(mEndPos - (mWidth / 2));
    }

    public final void centerOnStartMarker() {
        scrollTo(mStartPos - (mWidth / 2));
    }

    public final void setOffsetToStartMarker() {
        setOffsetClamped(mStartPos - (mWidth / 2));
    }

    /**
     * Advances the view one step. During playback the playhead is kept centred and playback stops
     * at mPlayEndMs. Otherwise a fling moves the offset directly, or the offset closes a tenth of
     * the gap to its goal. It then places both markers with layout margins.
     */
    public final synchronized void updateDisplay() {
        if (mPlaying) {
            int now = (int) MusicPlayer.getPosition();
            int playbackPos = waveform.millisecsToPixels(now);
            waveform.setPlayback(playbackPos);
            setOffsetClamped(playbackPos - (mWidth / 2));
            if (now >= mPlayEndMs) {
                stopPlayback();
            }
        }

        if (!mTouchDragging) {
            if (mFlingVelocity != 0) {
                // Example: velocity 2400 scrolls 80 pixels and drops to 2320. Once its size is 80
                // or less it becomes 0. Hitting either end also stops the fling.
                int offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;
                // Keeps the screen centre at or before the last pixel. If mMaxPos is below half
                // the width, the result is negative and the next check sets it to 0.
                if (mOffset + (mWidth / 2) > mMaxPos) {
                    mOffset = mMaxPos - (mWidth / 2);
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                mOffsetGoal = mOffset;
            } else {
                // Example: a gap of 200 moves 20 pixels, then 18 and so on. Gaps of 10 or less
                // move one pixel per call, so the offset always reaches the goal exactly.
                int offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }

                mOffset += offsetDelta;
            }
        }
        waveform.setParameters(mStartPos, mEndPos, mOffset);
        waveform.invalidate();

        startMarker.setContentDescription(
                getResources().getText(R.string.start_marker) + " " +
                        formatPosition(mStartPos));
        endMarker.setContentDescription(
                getResources().getText(R.string.end_marker) + " " +
                        formatPosition(mEndPos));

        // Screen x of the start marker's left edge: the start pixel minus the scroll offset,
        // shifted left by mStartMarkerInset.
        int startX = mStartPos - mOffset - mStartMarkerInset;

        // The marker shows while any part of it is on screen. Showing it again is posted to
        // mHandler to run after this pass. Off screen it goes transparent and is pinned at x = 0.
        if (startX + startMarker.getWidth() >= 0) {
            if (!mStartVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mStartVisible = true;
                        startMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (mStartVisible) {
                startMarker.setAlpha(0f);
                mStartVisible = false;
            }
            startX = 0;
        }

        // The end marker's right edge sits mEndMarkerInset pixels right of the end pixel on
        // screen.
        int endX = mEndPos - mOffset - endMarker.getWidth() + mEndMarkerInset;
        if (endX + endMarker.getWidth() >= 0) {
            if (!mEndVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mEndVisible = true;
                        endMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (mEndVisible) {
                endMarker.setAlpha(0f);
                mEndVisible = false;
            }
            endX = 0;
        }

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        // The left margin sets the marker's x; the top margin keeps it mMarkerTopMargin below the
        // top of the layout.
        lp.setMargins(
                startX,
                mMarkerTopMargin,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        startMarker.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The end marker is placed at the bottom of the waveform, less its own height and
        // mMarkerBottomMargin.
        lp.setMargins(
                endX,
                waveform.getMeasuredHeight()
                        - endMarker.getHeight() - mMarkerBottomMargin,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        endMarker.setLayoutParams(lp);
    }

    public final void initViews() {

        mToolbar = findViewById(R.id.toolbar);

        mPathList = findViewById(R.id.pathlist);

        mLoader = findViewById(R.id.pbLoader);

    }

    /**
     * Binds MusicPlayer and starts the service before the folder scan thread and LoadSongsTask
     * start; those two run at the same time and write different fields.
     */
    public final void initToolbarAndSongs() {
        setSupportActionBar(mToolbar);
        final TextView title = mToolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getString(R.string.select_music));
        AdBannerLoader.styleTextView(this, title);
        MusicPlayer.bind(this, this);
        startMusicService(this);
        scanMusicFiles();
        new LoadSongsTask().execute();
    }

    /**
     * Tapping an mp3 row loads that song into the editor and plays it once decoded. Tapping a
     * folder row lists, on a worker thread, the children that hold at least one MediaStore mp3.
     */
    public final void setupListListener() {
        mPathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent, View v, int position, long id) {

                String name = parent.getItemAtPosition(position).toString();
                File newDir = new File(name);

                if (org.apache.commons.io.FilenameUtils.getExtension(newDir.getAbsolutePath()).equalsIgnoreCase("mp3")) {
                    String songPath;

                    if (name != null) {
                        songPath = newDir.getAbsolutePath();
                        // If a clip's getThumbnail value equals the row string, that clip's path
                        // is used; otherwise the row's own absolute path is kept.
                        for (MediaClip clip : mSongs) {
                            if (clip.getThumbnail().equals(name)) {
                                songPath = clip.getPath();
                                break;
                            }
                        }
                    } else {
                        songPath = newDir.getAbsolutePath();
                    }
                    mCurrentSong = new MediaClip();
                    // Title and length are the tapped song's: a folder's rows don't follow mSongs.
                    for (MediaClip clip : mSongs) {
                        if (clip.getPath().equals(songPath)) {
                            mCurrentSong.setThumbnail(clip.getThumbnail());
                            mCurrentSong.setEndTime(clip.getEndTime());
                        }
                    }
                    mCurrentSong.setPath(songPath);
                    mFilename = mCurrentSong.getPath();
                    fileUri = mCurrentSong.getUri();
                    mSelectedIndex = position;
                    // mSeekOnLoad is set after loadAudio returns. The decode result is posted to
                    // this same UI thread, so it cannot run before this handler finishes.
                    sendCommand(SongEditActivity.this, "stop");
                    loadAudio();
                    stopPlayback();
                    mSeekOnLoad = true;

                } else if (!newDir.isFile()) {
                    mCurrentDir = newDir;
                    final File[] content = mCurrentDir.listFiles(new Mp3FileFilter());
                    // Clearing mPaths leaves the rows on screen, since the adapter holds its own
                    // copy until the new one is set.
                    mPaths.clear();
                    mLoader.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(new Runnable() {

                        public void run() {

                            final ArrayList<String> paths = new ArrayList<>();
                            int length;
                            if (content != null) {
                                for (int i = 0; i < content.length; i++) {

                                    String path = content[i].getAbsolutePath();
                                    length = countMediaFiles(content[i].getAbsolutePath());
                                    // Unlike scanMusicFiles, folders and files keep their listing
                                    // order here.
                                    if (length != 0) {
                                        paths.add(path);
                                    }
                                }
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mLoader.setVisibility(View.GONE);
                                    mPaths = paths;
                                    mAdapter = new FileListAdapter(SongEditActivity.this, 0, mPaths);
                                    mPathList.setAdapter(mAdapter);
                                }
                            });

                        }
                    });
                    thread.start();
                }

            }
        });
    }

    /**
     * Rounds to hundredths. 3.456 gives n = 3 and frac = 46, so "3.46"; 3.04 gives frac = 4 and
     * the zero pad, so "3.04". 2.999 rounds frac to 100, which carries to n = 3 and frac = 0, so
     * "3.00".
     */
    public final String formatSeconds(double seconds) {

        int n = (int) seconds;
        int frac = (int) ((seconds - n) * 100.0 + 0.5);
        if (frac >= 100) {
            n++;
            frac -= 100;
            if (frac < 10) {
                frac *= 10;
            }
        }
        return frac < 10 ?
                n + ".0" + frac :
                n + "." + frac;
    }

    /**
     * Converts the marker pixels to seconds and then to frames, and shows a spinner while a worker
     * thread writes those frames to the output file. Too small an output is deleted and reported.
     * On success the new clip becomes MyApplication's selected music and the activity finishes.
     */
    public final void saveClip(CharSequence title) {

        String outPath = buildOutputPath(title);
        if (outPath == null) {
            showAlertResource(new Exception(), R.string.no_unique_filename);
            return;
        }

        final double startSeconds = waveform.pixelsToSeconds(mStartPos);
        final double endSeconds = waveform.pixelsToSeconds(mEndPos);

        final int startFrame = waveform.secondsToFrames(startSeconds);
        final int endFrame = waveform.secondsToFrames(endSeconds);

        mProgressDialog = new ProgressDialog(this, R.style.Theme_MovieMaker_AlertDialog);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.please_wait_));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        final String finalOutPath = outPath;
        // Length rounded to whole seconds: a 12.6-second range gives 13, stored later as 13000 ms.
        final int finalDuration = (int) (endSeconds - startSeconds + 0.5);

        Thread thread = new Thread() {
            @Override
            public void run() {
                final File outFile = new File(finalOutPath);
                Exception err = null;
                try {
                    outFile.createNewFile();
                    soundFile.writeFile(outFile, startFrame, endFrame - startFrame);

                    // An output of 512 bytes or less is deleted and reported with the too-small
                    // message.
                    if (outFile.length() <= 512) {
                        outFile.delete();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                new AlertDialog.Builder(SongEditActivity.this)
                                        .setTitle(R.string.alert_title_failure)
                                        .setMessage(R.string.too_small_error)
                                        .setPositiveButton(R.string.alert_ok_button, null)
                                        .setCancelable(false)
                                        .show();
                            }
                        });
                        return;
                    }

                    MediaClip mediaClip = new MediaClip();
                    mediaClip.setPath(finalOutPath);
                    mediaClip.setEndTime(finalDuration * 1000);
                    mCurrentSong = new MediaClip(mediaClip);
                    MyApplication.getInstance().setSelectedMusic(mediaClip);
                    MyApplication.getInstance().isDefaultMusic = false;
                    sSongSaved = true;
                    // The result is set and finish is called on the worker thread; the dialog is
                    // dismissed afterwards through runOnUiThread.
                    setResult(RESULT_OK);
                    finish();

                    runOnUiThread(new Runnable() {

                        public void run() {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                        }
                    });
                } catch (Exception e) {

                    final CharSequence errorMessage;
                    // Only this exact exception message gets the no-space text; its cause is then
                    // dropped and not passed on.
                    if ("No space left on device".equals(e.getMessage())) {
                        errorMessage = getResources().getText(
                                R.string.no_space_error);
                        err = null;
                    } else {
                        errorMessage = getResources().getText(R.string.write_error);
                        err = e;
                    }
                    final Exception finalErr = err;
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            onWriteError("WriteError", errorMessage, finalErr);
                        }
                    };

                    runOnUiThread(new Runnable() {

                        public void run() {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                        }
                    });
                    mHandler.post(runnable);
                }
            }
        };
        thread.start();
    }

    /**
     * Returns an empty string until the waveform has a sound file, so the time fields stay blank
     * before loading.
     */
    public final String formatPosition(int pos) {
        if (waveform != null && waveform.isInitialized()) {
            return formatSeconds(waveform.pixelsToSeconds(pos));
        } else {
            return "";
        }
    }

    /**
     * Creates the music folder if needed and removes any file with the same name, so "temp" always
     * maps to the same path and the last save wins.
     */
    public final String buildOutputPath(CharSequence newTitle) {

        FileUtils.musicDir.mkdirs();

        File outFile = new File(FileUtils.musicDir, newTitle + ".mp3");
        if (outFile.exists()) {
            FileUtils.deleteFile(outFile);
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Always passes a non-null exception, so showAlert uses the failure title even when the cause
     * is null.
     */
    public final void onWriteError(CharSequence errorName, CharSequence message, Exception err) {
        showAlert(new Exception(errorName.toString(), err), message);
    }

    public final void showAlertResource(Exception e, int messageResId) {
        showAlert(e, getResources().getText(messageResId));
    }

    /**
     * A null exception gives the success title; a non-null one gives the failure title and
     * RESULT_CANCELED. The dialog can't be cancelled, and its only button finishes the activity.
     */
    public final void showAlert(Exception e, CharSequence message) {

        CharSequence title;
        if (e != null) {
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(SongEditActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Blocks the caller until the thread ends; an interrupt ends the wait early and is ignored.
     */
    public final void joinThread(Thread t) {
        if (t != null && t.isAlive()) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Acts only on the focused field, while mUpdateRunnable writes only unfocused fields, so its
     * text updates never feed back here. Typed seconds such as "12.5" become a pixel position, and
     * partial input like "." fails parsing and is ignored.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (startText.hasFocus()) {
                try {
                    mStartPos = waveform.secondsToPixels(
                            Double.parseDouble(startText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                }
            }
            if (endText.hasFocus()) {
                try {
                    mEndPos = waveform.secondsToPixels(
                            Double.parseDouble(endText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                }
            }
        }
    };

    // Counts the MediaStore mp3 entries whose path starts with the given path.
    public final int countMediaFiles(String path) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension("mp3");
        final String[] projection = new String[]{
                "_data"
        };
        // The LIKE pattern is the path followed by %, so a folder counts every mp3 beneath it and
        // a file path counts that file.
        final String selection = "mime_type=? AND is_music !=0 AND _data like ?";
        final String[] selectionArgs = new String[]{
                mimeType,
                path + "%"
        };
        Cursor musicCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs, null);
        // Stays 0 when the query returns no cursor.
        int count = 0;
        if (musicCursor != null) {
            count = musicCursor.getCount();
            musicCursor.close();
        }

        return count;
    }

    @Override
    public void markerDraw() {
    }

    /**
     * Records where the drag began and stops any fling under way.
     */
    @Override
    public void waveformTouchStart(float x) {
        mTouchDragging = true;
        mTouchStart = x;
        mTouchStartOffset = mOffset;
        mFlingVelocity = 0;
        mLastTouchTime = currentTimeMillis();
    }

    /**
     * Offset is the start offset plus how far the finger moved left: dragging 50 pixels left
     * scrolls 50 pixels forward. It is clamped to 0..mMaxPos.
     */
    @Override
    public void waveformTouchMove(float x) {
        mOffset = clampToRange((int) (mTouchStartOffset + (mTouchStart - x)));
        updateDisplay();
    }

    @Override
    public void waveformFling(float vx) {
        // Sign flipped because the content moves against the finger. waveformDraw keeps calling
        // updateDisplay while the velocity is non-zero.
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) -vx;
        updateDisplay();
    }

    @Override
    public void waveformTouchEnd() {
        mTouchDragging = false;
        // Setting the goal to the current offset stops updateDisplay pulling the view back to an
        // older goal.
        mOffsetGoal = mOffset;
        // A short tap seeks within the playing range or starts playback at the tapped position
        if (currentTimeMillis() - mLastTouchTime < 300) {
            if (mPlaying) {
                // The tap's screen x plus the scroll offset gives its waveform pixel.
                int seekMsec = waveform.pixelsToMillisecs((int) (mTouchStart + mOffset));
                if (seekMsec >= mPlayStartMs && seekMsec < mPlayEndMs) {
                    MusicPlayer.seek(seekMsec);
                } else {
                    stopPlayback();
                }
            } else {
                playFrom((int) (mTouchStart + mOffset));
            }
        }
    }

    @Override
    public void markerFocus(MarkerView marker) {
        // Focus leaves keyboard mode and aims the view at the focused marker; the redraw follows
        // 100 ms later.
        keyboardMode = false;
        if (marker == startMarker) {
            setOffsetToStartMarker();
        } else {
            setOffsetToEndMarker();
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    @Override
    public void markerEnter(MarkerView marker) {

    }

    /**
     * markerTouchStart already stopped playback, so playFrom here normally starts the range from
     * its beginning.
     */
    @Override
    public void markerTouchEnd(MarkerView marker) {

        mTouchDragging = false;
        if (marker == startMarker) {
            centerOnStartMarker();
        } else {
            centerOnEndMarker();
        }

        playFrom(mStartPos);
    }

    /**
     * Dragging the start marker slides the whole range. Start 100 and end 400 dragged by +50
     * become 150 and 450. With mMaxPos 420 the end stops at 420, so the range shortens. The end
     * marker alone can't pass below the start.
     */
    @Override
    public void markerTouchMove(MarkerView marker, float pos) {
        float delta = pos - mTouchStart;

        if (marker == startMarker) {
            mStartPos = clampToRange((int) (mTouchStartMarkerPos + delta));
            mEndPos = clampToRange((int) (mTouchEndMarkerPos + delta));
        } else {
            mEndPos = clampToRange((int) (mTouchEndMarkerPos + delta));
            if (mEndPos < mStartPos) {
                mEndPos = mStartPos;
            }
        }
        updateDisplay();
    }

    /**
     * Snapshots both marker positions, since markerTouchMove adds the drag delta to these values.
     */
    @Override
    public void markerTouchStart(MarkerView marker, float pos) {
        try {
            if (MusicPlayer.isPlaying()) {
                stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTouchDragging = true;
        mTouchStart = pos;
        mTouchStartMarkerPos = mStartPos;
        mTouchEndMarkerPos = mEndPos;
    }

    @Override
    public void markerRight(MarkerView marker, int step) {
        keyboardMode = true;
        if (marker == startMarker) {
            // step is the move in pixels. The end marker moves by the step
            // actually applied after clamping, so both stop together at mMaxPos.
            int saved = mStartPos;
            mStartPos += step;
            if (mStartPos > mMaxPos) {
                mStartPos = mMaxPos;
            }
            int delta = mStartPos - saved;
            mEndPos += delta;
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }
            centerOnStartMarker();
        }

        // A separate check, not an else: only the end marker moves, clamped at mMaxPos.
        if (marker == endMarker) {
            mEndPos += step;
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }
            centerOnEndMarker();
        }
        updateDisplay();
    }

    @Override
    public void markerLeft(MarkerView marker, int step) {
        keyboardMode = true;
        if (marker == startMarker) {
            int saved = mStartPos;
            // The end marker follows by the distance the start marker really moved. That is less
            // than step when the start hits zero.
            mStartPos = clampToRange(mStartPos - step);
            mEndPos = clampToRange(mEndPos - (saved - mStartPos));
            centerOnStartMarker();
        }

        if (marker == endMarker) {
            int saved = mEndPos;

            // When both markers coincide, stepping the end marker left pushes both: start = end =
            // 200 with step 10 gives 190 for both.
            if (saved == mStartPos) {
                mStartPos = clampToRange(mStartPos - step);
                mEndPos = mStartPos;
            } else {
                mEndPos = clampToRange(mEndPos - step);
            }
            centerOnEndMarker();
        }
        updateDisplay();
    }

    /**
     * Each draw refreshes mWidth and calls updateDisplay only while something is moving. That call
     * invalidates the waveform, and the next draw repeats the step until the view settles.
     */
    @Override
    public void waveformDraw() {

        mWidth = waveform.getMeasuredWidth();
        if (mOffsetGoal != mOffset && !keyboardMode) {
            updateDisplay();
        } else if (mPlaying || mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * The waveform recomputes positions at the new scale, and every pixel field here is copied
     * back from it.
     */
    @Override
    public void waveformZoomIn() {
        waveform.zoomIn();
        mStartPos = waveform.getStart();
        mEndPos = waveform.getEnd();
        mMaxPos = waveform.maxPos();
        mOffsetGoal = waveform.getOffset();
        mOffset = waveform.getOffset();
        updateDisplay();
    }

    @Override
    public void markerKeyUp() {
        keyboardMode = false;
        updateDisplay();
    }

    @Override
    public void waveformZoomOut() {
        waveform.zoomOut();
        mStartPos = waveform.getStart();
        mEndPos = waveform.getEnd();
        mMaxPos = waveform.maxPos();
        mOffsetGoal = waveform.getOffset();
        mOffset = waveform.getOffset();
        updateDisplay();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Toggles playback. The end depends on the start pixel: with a range of 100..400, pixel 50
     * plays up to 100, pixel 500 plays to the end of the song, and pixel 200 plays to 400. Any
     * exception shows the play error alert, which finishes the activity when dismissed.
     */
    public final void playFrom(int startPixel) {
        synchronized (SongEditActivity.this) {
            if (mPlaying) {
                stopPlayback();
                return;
            }

            try {
                mPlayStartMs = waveform.pixelsToMillisecs(startPixel);

                if (startPixel < mStartPos) {
                    mPlayEndMs = waveform.pixelsToMillisecs(mStartPos);
                } else if (startPixel > mEndPos) {
                    mPlayEndMs = waveform.pixelsToMillisecs(mMaxPos);
                } else {
                    mPlayEndMs = waveform.pixelsToMillisecs(mEndPos);
                }
                mPlaying = true;

                MusicPlayer.seek(mPlayStartMs);
                MusicPlayer.play();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
                showAlertResource(e, R.string.play_error);
            }

        }
    }

    public final void scrollTo(int offset) {

        setOffsetClamped(offset);
        updateDisplay();
    }

    /**
     * Ignored during a drag. Otherwise the goal is clamped so the screen centre stays within the
     * song: width 600 and mMaxPos 1000 turn a request of 900 into 700.
     */
    public final void setOffsetClamped(int offset) {
        if (!mTouchDragging) {
            mOffsetGoal = offset;
            if (mOffsetGoal + (mWidth / 2) > mMaxPos) {
                mOffsetGoal = mMaxPos - (mWidth / 2);
            }
            if (mOffsetGoal < 0) {
                mOffsetGoal = 0;
            }
        }
    }

    /**
     * Limits a marker or offset value to 0..mMaxPos.
     */
    public final int clampToRange(int pos) {

        if (pos < 0) {
            return 0;
        } else if (pos > mMaxPos) {
            return mMaxPos;
        } else {
            return pos;
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // Leaves at the primary root or "/storage/sdcard0"; from any deeper folder it rescans
            // the top level rather than the parent. Any exception, such as a null mCurrentDir,
            // also finishes the activity.
            if (mCurrentDir.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
                this.finish();
            else if (mCurrentDir.getAbsolutePath().equalsIgnoreCase("/storage/sdcard0"))
                this.finish();
            else
                scanMusicFiles();
        } catch (Exception e) {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The zoom level is read before setupLayout swaps in a new waveform view, and it is
        // restored 500 ms later with focus on the start marker.
        final int saveZoomLevel = waveform.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        setupLayout();
        mHandler.postDelayed(new Runnable() {

            public void run() {
                startMarker.requestFocus();
                markerFocus(startMarker);
                waveform.setZoomLevel(saveZoomLevel);
                waveform.applyDensity(mDensity);
                updateDisplay();
            }
        }, 500);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlaying = false;
        mAlertDialog = null;
        mProgressDialog = null;
        mLoadThread = null;
        mSecondaryThread = null;
        mTertiaryThread = null;
        mTempPath = null;
        mTempUri = null;
        soundFile = null;
        keyboardMode = false;
        // mHandler has to exist before setupLayout, whose updateDisplay can post to it.
        mHandler = new Handler();

        setupLayout();
        initToolbarAndSongs();
        setupListListener();
        loadAd();
        // Starts the time-field refresh loop that onDestroy stops.
        mHandler.postDelayed(mUpdateRunnable, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no song chosen the menu is empty. LoadSongsTask calls supportInvalidateOptionsMenu
        // after choosing one, which rebuilds it.
        if (!TextUtils.isEmpty(mFilename) && mFilename.equals("record")) {
            menu.clear();
        } else {
            getMenuInflater().inflate(R.menu.music_menu_selection, menu);
            menu.removeItem(R.id.music_menu_clear);

            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);

                if (menuItem.getSubMenu() != null) {

                    SubMenu subMenu = menuItem.getSubMenu();
                    if (subMenu.size() > 0) {
                        for (int x = 0; x < subMenu.size(); x++) {
                            MenuItem subMenuItem = subMenu.getItem(x);
                            AdBannerLoader.applyMenuFont(this.getApplicationContext(), subMenuItem);
                        }
                    }
                }
                AdBannerLoader.applyMenuFont(this.getApplicationContext(), menuItem);
            }

            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = null;

            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                // Each typed character filters the current adapter by file name. Closing the
                // search view rescans storage to bring back the folder view.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String query) {
                        mAdapter.getFilter().filter(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }
                });

                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        scanMusicFiles();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
            }
        }
        return true;
    }

    /**
     * Stops the refresh loop and clears mRunning before joining the worker threads, so the
     * decoder's progress listener reports false while this UI thread waits.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUpdateRunnable);
        mRunning = false;
        joinThread(mLoadThread);
        joinThread(mSecondaryThread);
        joinThread(mTertiaryThread);
        mLoadThread = null;
        mSecondaryThread = null;
        mTertiaryThread = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mTempPath != null) {
            try {
                File f = new File(mTempPath);
                if (!f.delete()) {
                    showAlertResource(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(mTempUri, null, null);
            } catch (SecurityException ex) {
                showAlertResource(ex, R.string.delete_tmp_error);
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // The space key toggles playback from the start marker.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            playFrom(mStartPos);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.music_menu_done:
                stopAndSave();
                break;
            case R.id.action_search:
                // Search mode lists every song by path; rows show and filter by file name.
                mPaths.clear();
                for (MediaClip media : mSongs) {
                    mPaths.add(media.getPath());
                }

                mAdapter = new FileListAdapter(this, 0, mPaths);
                mPathList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops playback when leaving the screen; errors are only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Rebinds the player when the inherited musicService is null. When
        // AdBannerLoader.hasPermissions returns false, it opens LauncherActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (musicService == null) {
            MusicPlayer.bind(this, this);
        }
        super.onResume();
        if (!AdBannerLoader.hasPermissions(this)) {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Shows path rows by file name. mItems is the filtered list on screen and mAllItems the full
     * list the filter searches.
     */
    public class FileListAdapter extends ArrayAdapter {

        public ArrayList<String> mItems;
        public ArrayList<String> mAllItems;
        public LayoutInflater mInflater;
        public File mCurrentFile;
        public NameFilter mFilter;

        public FileListAdapter(Context context, int textViewResourceId,
                               ArrayList<String> items) {
            super(context, textViewResourceId, items);
            mItems = items;
            // Shown and unfiltered items start as one shared copy of the given list
            mAllItems = mItems = new ArrayList<>(mItems);
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Reads from the filtered list, so getItemAtPosition in the click listener returns the
            // row actually shown.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call. Paths ending in mp3 get the music icon and
            // anything else the folder icon.
            View row = mInflater.inflate(R.layout.simple_list_item_1, null);
            TextView nameText = (TextView) row.findViewById(R.id.text1);
            ImageView iconView = (ImageView) row.findViewById(R.id.ivMusic);
            mCurrentFile = new File(mItems.get(position));
            String name = mCurrentFile.getName();
            nameText.setText(name);
            if (org.apache.commons.io.FilenameUtils.getExtension(mCurrentFile.getAbsolutePath()).equalsIgnoreCase("mp3")) {
                iconView.setImageResource(R.drawable.icon_music_item);
            } else {
                iconView.setImageResource(R.drawable.icon_folder);
            }
            return row;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null)
                mFilter = new NameFilter();
            return mFilter;
        }

        /**
         * Case-insensitive substring match on the file name alone: "rock" matches ".../Rock
         * Song.mp3". An empty or null query restores the full list. Filtering reads only
         * mAllItems; publishResults swaps mItems and refreshes the rows.
         */
        public class NameFilter extends Filter {
            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    List<String> tempList = new ArrayList<>();
                    for (int i = 0; i < mAllItems.size(); i++) {
                        if (new File(mAllItems.get(i)).getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            tempList.add(mAllItems.get(i));
                        }
                    }
                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    filterResults.count = mAllItems.size();
                    filterResults.values = mAllItems;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                mItems = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Accepts directories that are not hidden and any file whose extension is mp3 in any letter
     * case; hidden mp3 files are still accepted. Any exception rejects the entry.
     */
    public class Mp3FileFilter implements FileFilter {
        public String[] mExtensions;

        public Mp3FileFilter() {
            mExtensions = new String[]{"mp3"};
        }

        @Override
        public boolean accept(File pathname) {
            try {
                if (pathname.isDirectory() && !pathname.isHidden()) {
                    return true;
                }
                for (String extension : mExtensions) {
                    if (org.apache.commons.io.FilenameUtils.getExtension(pathname.getAbsolutePath()).equalsIgnoreCase(extension)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Loads MyApplication's music list in the background and makes its first song current.
     * onPostExecute then loads that song, or shows a toast when the list is empty. Its own dialog
     * field hides the activity's mProgressDialog.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog mProgressDialog;

        @Override
        public Void doInBackground(Void... params) {

            mSongs = MyApplication.getInstance().getMusicList();
            if (mSongs.size() > 0) {
                mCurrentSong = new MediaClip(mSongs.get(0));
                mFilename = mCurrentSong.getPath();

                fileUri = mCurrentSong.getUri();
            } else {
                mFilename = "record";
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            // "record" here means the list was empty, since doInBackground sets it only then.
            if (mFilename == null || mFilename.equals("record")) {
                if (mSongs.size() == 0)
                    Toast.makeText(getApplicationContext(),
                            "No Music found in device\nPlease add music in sdCard",
                            Toast.LENGTH_LONG).show();
            } else {
                loadAudio();
                // mFilename is no longer "record", so the rebuilt menu gets its items and search.
                supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(SongEditActivity.this);
            mProgressDialog.setTitle("Please wait");
            mProgressDialog.setMessage("Loading music...");
            mProgressDialog.show();
        }
    }
}
