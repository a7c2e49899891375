/*
 * Full-screen player for one video file, with share buttons and a delete action. onCreate only
 * binds the views and listeners. Each onResume rereads the launching intent, takes the path from
 * the EXTRA_TEXT extra or, for an ACTION_SEND video share, from the EXTRA_STREAM URI, then hands
 * it to the video view and starts playback. The path lives in the static videoPath, which the
 * share, delete and file-name code all read. The "KEY" extra, kept in launchSource, picks where
 * back and delete lead afterwards. Deletion goes through the MediaStore; when a SecurityException
 * blocks it, a system confirmation is requested through deleteResultLauncher, whose callback
 * finishes the navigation.
 */
package com.zenvaza.photovideomaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.ads.AdsManager;
import app.locale.AdBannerLoader;
import app.locale.DebugLog;
import app.locale.DeleteHelper;

import com.malmstein.fenster.view.FensterVideoView;
import com.zenvaza.photovideomaker.MyApplication;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.util.Random;

public class SimpleMediaPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance and outlives this one; share and delete use
     * whatever path was set last.
     */
    public static String videoPath;
    /**
     * Copy of the "KEY" extra, such as "FromProgress" or "FromNotify", set in onResume.
     */
    public String launchSource = null;
    public ImageView instagramButton, facebookButton, twitterButton, whatsAppButton;

    /**
     * Read from the current resources rather than from the Configuration passed to
     * onConfigurationChanged.
     */
    public final int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public final void setupAdBanner() {
        AdBannerLoader adBannerLoader = new AdBannerLoader();
        adBannerLoader.loadBanner(this, R.id.frmlAdTopContainer);
    }

    public ImageView shareButton, playPauseIcon;
    public FensterVideoView videoView;
    public LinearLayout shareBar;
    /**
     * Path handed to the video view; onResume sets it from EXTRA_TEXT, and extractSharedVideo may
     * replace it.
     */
    public String sharedVideoPath;
    public Intent currentIntent;
    public String intentAction;
    public LinearLayout playPauseLayout;
    public String intentType;
    public Toolbar toolbar;

    public final void bindViews() {
        videoView = findViewById(R.id.play_video_texture);
        shareBar = findViewById(R.id.llBottomShare);
        facebookButton = findViewById(R.id.imgFacebook);
        whatsAppButton = findViewById(R.id.imgWhatsApp);
        instagramButton = findViewById(R.id.imgInstagram);
        shareButton = findViewById(R.id.imgShare);
        twitterButton = findViewById(R.id.imgTwitter);
        playPauseLayout = findViewById(R.id.llPlayPause);
        playPauseIcon = findViewById(R.id.imgPlayPause);
        // All share buttons and the play/pause area report to this activity's onClick, which
        // switches on the view id.
        playPauseLayout.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        textView.setText(getString(R.string.sharemycreation));
        AdBannerLoader.styleTextView(this, textView);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets the next onResume read the new extras; without
        // it, getIntent would keep returning the first launch intent.
        setIntent(intent);
    }

    /**
     * Looks up the MediaStore row whose _data column equals the absolute path and builds its
     * content URI from the row's _id. For id 42 the result is EXTERNAL_CONTENT_URI with "/42"
     * appended. Only the first matching row is used, and no match or a null cursor returns null.
     */
    public static Uri findVideoUri(Context context, File file) {
        Uri uri;
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        // The cursor is closed on both branches.
        if (cursor == null || !cursor.moveToFirst()) {
            uri = null;
            if (cursor != null) cursor.close();
        } else {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        return uri;
    }

    /**
     * Reverse of findVideoUri: reads the _data column for a content URI. Any failure returns an
     * empty string, including a null cursor, which throws at getColumnIndexOrThrow and lands in
     * the catch.
     */
    public String getPathFromUri(Context context, Uri uri) {
        String path;
        String emptyPath = "";
        Cursor cursor = null;
        try {
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                path = cursor.getString(dataColumn);
            } else {
                return emptyPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return emptyPath;
        } finally {
            // finally closes the cursor even on the early returns.
            if (cursor != null)
            cursor.close();

        }
        return path;
    }

    public final boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only the exception matters here, since it means the package is absent.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. Only a confirmed deletion (RESULT_OK) shows the toast and leaves; a
     * declined request keeps the player open.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Toast.makeText(this, getString(R.string.delete_video_), Toast.LENGTH_SHORT).show();
            // launchSource comes from the "KEY" extra and can be null.
            if ("FromProgress".equals(launchSource)) {
                // Progress and notification launches both return to the album with
                // EXTRA_FROM_VIDEO; other sources just finish.
                startActivity(new Intent(getApplicationContext(), VideoAlbumActivity.class).putExtra("EXTRA_FROM_VIDEO", true));
            } else if ("FromNotify".equals(launchSource)) {
                startActivity(new Intent(getApplicationContext(), VideoAlbumActivity.class).putExtra("EXTRA_FROM_VIDEO", true));
            }
            finish();
        }
    });

    public void shareToApp(String packageName, String shareName) {
        Uri videoUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoUri = Uri.fromFile(new File(videoPath));
        } else {
            videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);

        // The intent is restricted to the named app; if that app is missing, the user gets a toast
        // naming it and nothing is started.
        if (isPackageInstalled(packageName, getApplicationContext())) {
            intent.setPackage(packageName);
            startActivity(Intent.createChooser(intent, getString(R.string.share_your_story)));
        } else {
            Toast.makeText(this, "Please Install " + shareName, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * For ACTION_SEND launches, converts the stream URI back to a file path and overwrites both
     * the static and the instance path; a URI with no _data row yields an empty string.
     */
    public final void extractSharedVideo(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            videoPath = sharedVideoPath = getPathFromUri(this, uri);
        }
    }

    @Override
    public void onBackPressed() {
        // Without a KEY extra, the default back handling runs.
        if (getIntent() == null || !getIntent().hasExtra("KEY")) {
            super.onBackPressed();
        } else if (getIntent().getExtras().get("KEY").equals("FromVideoAlbum")) {
            // Sometimes an ad is shown before going back to the album
            if (new Random().nextInt(100) > 50) {
                videoView.pause();
                // The listener is set before showAd so that navigation to the album happens when
                // the ad completes, not immediately.
                AdsManager.setAdsOpenListerner(new AdsManager.AdsOpenListener() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(SimpleMediaPlayerActivity.this, VideoAlbumActivity.class);
                        // Brings back an existing album instance instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXTRA_FROM_VIDEO", true);
                        SimpleMediaPlayerActivity.this.startActivity(intent);
                        SimpleMediaPlayerActivity.this.finish();
                    }
                });
                AdsManager.showAd(this);
                return;
            }
            Intent intent = new Intent(this, VideoAlbumActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_FROM_VIDEO", true);
            startActivity(intent);
            finish();
        } else if (getIntent().getExtras().get("KEY").equals("FromProgress")) {
            Intent intent = new Intent(this, VideoAlbumActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_FROM_VIDEO", true);
            // Only this branch also tags the album launch with KEY "EXTRA_FROM_VIDEO".
            intent.putExtra("KEY", "EXTRA_FROM_VIDEO");
            startActivity(intent);
            finish();
        } else if (getIntent().getExtras().get("KEY").equals("FromNotify")) {
            // The flag is set on the application object before returning to the launcher.
            MyApplication.getInstance().fromNotification = true;
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_FROM_VIDEO", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        String appName;
        String packageName;
        Uri videoUri;
        // The four social buttons only choose a package and a display name, then break to
        // shareToApp; the general share and play/pause cases return on their own.
        switch (view.getId()) {
            case R.id.imgFacebook:
                packageName = "com.facebook.katana";
                appName = "Facebook";
                break;
            case R.id.imgInstagram:
                packageName = "com.instagram.android";
                appName = "Instagram";
                break;
            case R.id.imgShare:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                     videoUri = Uri.fromFile(new File(videoPath));
                } else {
                     videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                // The read grant lets whichever app the user picks open the FileProvider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share_your_story)));
                return;
            case R.id.imgTwitter:
                packageName = "com.twitter.android";
                appName = "Twitter";
                break;
            case R.id.imgWhatsApp:
                packageName = "com.whatsapp";
                appName = "Whatsapp";
                break;
            case R.id.llPlayPause:
                try {
                    if (videoView != null) {
                        // The overlay icon is shown while paused and hidden while playing, so it
                        // acts as a play hint. Exceptions from the video view are logged and
                        // ignored.
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playPauseIcon.setVisibility(View.VISIBLE);
                        } else {
                            videoView.start();
                            playPauseIcon.setVisibility(View.GONE);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
        shareToApp(packageName, appName);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int visibility = View.VISIBLE;
        // In landscape the share bar and toolbar are hidden to leave room for the video.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            shareBar.setVisibility(View.GONE);
            visibility= View.GONE;
        } else {
            shareBar.setVisibility(View.VISIBLE);
            visibility= View.VISIBLE;
        }
        // The toolbar takes the same visibility as the share bar.
        toolbar.setVisibility(visibility);
    }

    /**
     * Returns the text after the last slash, so "/a/b/clip.mp4" gives "clip.mp4". A path with no
     * slash is returned whole, and split drops a trailing empty part, so "/a/b/" gives "b".
     */
    public String getFileName(String filePath) {
        return filePath.split("/")[filePath.split("/").length - 1];
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_simple_media_player);
        bindViews();
        // Playback is not started here; onResume starts it once the intent has been read.
        setupToolbar();
        setupAdBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_delete) {
            // Named from the static path, so the dialog shows the file that is currently playing.
            String fileName = getFileName(videoPath);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
            builder.setTitle(R.string.delete_video_);
            builder.setMessage(getResources().getString(R.string.are_you_sure_to_delete_) + fileName + " ?");
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Null means no MediaStore row matches the path, and the click then does
                    // nothing beyond closing the dialog.
                    Uri srcFileUri = SimpleMediaPlayerActivity.findVideoUri(SimpleMediaPlayerActivity.this, new File(videoPath));
                    if (srcFileUri != null) {

                        // Without write access the user is asked to confirm the deletion
                        if ("FromProgress".equals(launchSource)) {
                            try {
                                // The direct delete succeeds when the app may write the row; on
                                // success, progress and notification launches reopen the album.
                                getContentResolver().delete(srcFileUri, null, null);
                                startActivity(new Intent(getApplicationContext(), VideoAlbumActivity.class).putExtra("EXTRA_FROM_VIDEO", true));
                                finish();
                            } catch (SecurityException e) {
                                DeleteHelper deleteHelper = DeleteHelper.getInstance();
                                deleteHelper.init(SimpleMediaPlayerActivity.this);
                                deleteHelper.requestDelete(deleteResultLauncher, srcFileUri);
                            }
                        } else if ("FromNotify".equals(launchSource)) {
                            try {
                                getContentResolver().delete(srcFileUri, null, null);
                                startActivity(new Intent(getApplicationContext(), VideoAlbumActivity.class).putExtra("EXTRA_FROM_VIDEO", true));
                                finish();
                            } catch (SecurityException e) {
                                DeleteHelper deleteHelper = DeleteHelper.getInstance();
                                deleteHelper.init(SimpleMediaPlayerActivity.this);
                                deleteHelper.requestDelete(deleteResultLauncher, srcFileUri);
                            }
                        } else {
                            try {

                                // Other sources just close the player after deleting.
                                SimpleMediaPlayerActivity.this.getContentResolver().delete(srcFileUri, null, null);
                                finish();
                            } catch (SecurityException e) {
                                // Every source uses the same fallback, and the launcher's callback
                                // handles the navigation once the user confirms.
                                DeleteHelper deleteHelper = DeleteHelper.getInstance();
                                deleteHelper.init(SimpleMediaPlayerActivity.this);
                                deleteHelper.requestDelete(deleteResultLauncher, srcFileUri);
                            }
                        }

                    }
                }
            });
            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses along with the screen; onResume sets the video and starts it again.
        if (videoView != null) {
            this.videoView.pause();
        }
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getIntent().getIntExtra(getString(R.string.video_position_key), 0);
            Intent intent = getIntent();
            // launchSource is refreshed on each resume, so it follows the intent set by
            // onNewIntent.
            launchSource = intent.getStringExtra("KEY");
            sharedVideoPath = intent.getStringExtra(Intent.EXTRA_TEXT);
            DebugLog.log("videoPath", "==> " + sharedVideoPath);
            // Mirrors the path into the static field used by share and delete.
            videoPath = sharedVideoPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action and type are recorded only when the permissions are granted; otherwise the
        // launcher is started with CLEAR_TOP.
        if (AdBannerLoader.hasPermissions(this)) {
            currentIntent = getIntent();
            intentAction = currentIntent.getAction();
            intentType = currentIntent.getType();
        } else {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // A video shared in from another app overrides the EXTRA_TEXT path with the one resolved
        // from its stream URI.
        if (Intent.ACTION_SEND.equals(intentAction) && intentType != null && intentType.startsWith("video/")) {
            extractSharedVideo(currentIntent);
        }


        // Runs on every resume, so returning to the screen sets the video again and starts
        // playback.
        videoView.setVideo(sharedVideoPath);
        videoView.start();
    }
}
