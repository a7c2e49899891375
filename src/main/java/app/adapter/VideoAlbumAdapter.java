/*
 * Lists saved videos with native ad rows mixed in and an interstitial ad shown before playback.
 * When ads are enabled, every third list position from 3 on is an ad row, and toVideoPosition maps
 * the other positions back to indices in the videos list. Tapping a video stores its index and
 * view in pendingPosition and anchorView. The player then opens at once if no interstitial is
 * loaded, or else from the ad's close callback, which also loads the next ad. Each video row has a
 * toolbar menu whose VideoMenuListener shares, edits or deletes the file, changing the same videos
 * list the adapter counts.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.ActivityUtils;
import app.locale.AdBannerLoader;
import app.locale.DebugLog;
import app.locale.FileUtils;
import app.media.model.MediaEntry;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.activity.ImageEditActivity;
import com.zenvaza.photovideomaker.activity.SimpleMediaPlayerActivity;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;

public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.VideoViewHolder> {

    /**
     * Created and first loaded by the constructor. Each close of the ad requests a new one.
     */
    private InterstitialAd interstitialAd;
    private ArrayList<MediaEntry> videos;
    private Context context;
    /**
     * An index into videos, not a list position. Together with anchorView, it is set on each tap
     * and read later by openVideoPlayer, possibly only after an interstitial closes.
     */
    private int pendingPosition;
    private View anchorView;

    public VideoAlbumAdapter(Context context, ArrayList<MediaEntry> videos) {
        this.videos = videos;
        this.context = context;

        initInterstitial();
    }


    /**
     * Reads pendingPosition instead of taking a parameter, so a tap must have set it first. The
     * video path goes in EXTRA_TEXT and the index under a key from string resources, with the
     * NEW_TASK and CLEAR_TOP flags set.
     */
    private void openVideoPlayer(View view) {
        Intent intent = new Intent(context, SimpleMediaPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY", "FromVideoAlbum");
        intent.putExtra(Intent.EXTRA_TEXT, videos.get(pendingPosition).path);
        intent.putExtra(context.getResources().getString(R.string.video_position_key), pendingPosition);
        ActivityUtils.startActivityFromView(view, intent);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 0 builds a video row with all holder fields. Any other type inflates the ad layout
        // and keeps only its root view, in clicker.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_published_video, parent, false);
            return new VideoViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.ad_unified, parent, false);
            return new VideoViewHolder(view, viewType);
        }
    }

    // Every third row holds an ad when ads are allowed, so the list index is shifted back
    private int toVideoPosition(int position) {
        // With ads on, positions 4 and 5 map to videos 3 and 4, and position 7 maps to 5 (7 - 7/3
        // = 5). Only video-row positions reach this method from onBindViewHolder.
        return AdBannerLoader.isAdEnabled(context, false) ? position - position / 3 : position;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            MediaEntry video = videos.get(toVideoPosition(position));

            holder.durationText.setText(FileUtils.formatDuration(video.duration));
            DebugLog.log("Vide0URi", " ---> " + video.uri.toString());
            Glide.with(context)
                    .load(video.uri)
                    .into(holder.thumb);

            holder.dateText.setText(DateFormat.getDateInstance().format(video.dateAdded));
            // Duration, title and date are filled in and then hidden with INVISIBLE, so they keep
            // their layout space while the row shows the thumbnail and menu.
            holder.durationText.setVisibility(View.INVISIBLE);
            holder.titleText.setVisibility(View.INVISIBLE);
            holder.dateText.setVisibility(View.INVISIBLE);
            holder.clicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before either branch because openVideoPlayer reads it now or later,
                    // when the interstitial is closed.
                    pendingPosition = toVideoPosition(position);
                    anchorView = v;
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        openVideoPlayer(v);
                    }
                }
            });
            // The listener gets the MediaEntry itself and finds its index only when a menu item is
            // picked. Deletions that shift the list therefore don't send it to the wrong video.
            setupMenu(holder.menuToolbar, R.menu.home_item_exported_video_local_menu, new VideoMenuListener(video), videos.get(toVideoPosition(position)).getName());

        } else {
            // Each bind of an ad row starts a new native ad request. The ad unit id comes from
            // string resources.
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_banner_native_adv));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    // The ad layout's root view was stored in clicker by the two-argument holder
                    // constructor, so that root must be a UnifiedNativeAdView.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) holder.clicker;
                    populateNativeAd(ad, adView);
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Failed
                }
            }).build();
            AdRequest.Builder request;
            // Debug builds add a test device id from string resources. Otherwise both branches
            // build the same plain request.
            if (DebugLog.isDebug) {
                request = new AdRequest.Builder();
                request.addTestDevice(context.getString(R.string.test_device_oppo171));
            } else {
                request = new AdRequest.Builder();
            }

            adLoader.loadAd(request.build());
        }
    }

    /**
     * Registers each asset view with the ad view, fills in the text and rating, hides assets the
     * ad lacks, and then hands the ad over. Hidden assets use INVISIBLE, so the ad layout keeps
     * its size.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(com.fenronor.sdk.R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(com.fenronor.sdk.R.id.ad_headline));
        adView.setBodyView(adView.findViewById(com.fenronor.sdk.R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(com.fenronor.sdk.R.id.ad_call_to_action));
        adView.setStarRatingView(adView.findViewById(com.fenronor.sdk.R.id.ad_stars));
        adView.setStoreView(adView.findViewById(com.fenronor.sdk.R.id.ad_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the assets this ad does not provide.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getStore() == null) {
            // The store icon is a separate view from the app's own resources, and it follows the
            // store text's visibility.
            adView.findViewById(R.id.appinstall_store_icon).setVisibility(View.INVISIBLE);
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.findViewById(R.id.appinstall_store_icon).setVisibility(View.VISIBLE);
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called only after every asset view is registered and filled, as the native ad view
        // expects.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        // Video callbacks are attached only for ads with video content. The end callback does
        // nothing beyond the default.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {

        // When ads are not allowed no position is an ad, and getItemCount adds no ad rows.
        if (AdBannerLoader.isAdEnabled(context, false)) {

            // Position 0 is excluded explicitly because 0 % 3 is 0. Ads therefore fall at 3, 6, 9
            // and so on.
            if (position > 0
                    && position
                    % 3 == 0) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        // One ad row before each further pair of videos after the first 3, when ads are allowed.
        // For example, 3 videos give 3 rows, 4 give 5, 5 give 6, and 9 give 12.
        int extra = (AdBannerLoader.isAdEnabled(context, false) && videos.size() > 3) ? ((videos.size() - 2) / 2) : 0;
        return extra + videos.size();
    }

    /**
     * The one-argument constructor fills every field for a video row. The ad constructor sets only
     * clicker and leaves the rest null, so ad rows must not touch them.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private View clicker;
        private ImageView thumb;
        private TextView durationText;
        private TextView titleText;
        private TextView dateText;
        private Toolbar menuToolbar;

        VideoViewHolder(View itemView) {
            super(itemView);
            clicker = itemView.findViewById(R.id.list_item_video_clicker);
            thumb = (ImageView) itemView.findViewById(R.id.list_item_video_thumb);
            durationText = (TextView) itemView.findViewById(R.id.list_item_video_duration);
            titleText = (TextView) itemView.findViewById(R.id.list_item_video_title);
            dateText = (TextView) itemView.findViewById(R.id.list_item_video_date);
            menuToolbar = (Toolbar) itemView.findViewById(R.id.list_item_video_toolbar);
        }

        VideoViewHolder(View view, int viewType) {
            super(view);
            this.clicker = view;
        }
    }

    /**
     * One instance is created for each bind of a video row and tied to that row's MediaEntry.
     */
    public class VideoMenuListener implements Toolbar.OnMenuItemClickListener {

        private MediaEntry video;

        public VideoMenuListener(MediaEntry video) {
            this.video = video;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The index is looked up fresh on each click because deletions shift later entries.
            final int index = videos.indexOf(video);
            switch (item.getItemId()) {
                case R.id.action_share_native: {
                    Uri uri = null;
                    // From API 24 a file URI leaving the app throws, so a content URI from the
                    // FileProvider is used. The read-grant flag lets the receiving app open it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(new File(videos.get(index).path));
                    } else {
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(videos.get(index).path));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_your_story)));
                }
                break;
                // Resets the app's start position, opens the editor with the video's name, and
                // finishes the hosting activity, so the context must be an Activity here.
                case R.id.action_edit: {
                    MyApplication.getInstance().setStartPosition(0);
                    Intent intent = new Intent(context, ImageEditActivity.class);
                    intent.putExtra("KEY", "FromVideoAlbumActivity");
                    intent.putExtra("VideoAlbum", true);
                    intent.putExtra("VideoAlbumName", videos.get(index).name);
                    context.startActivity(intent);
                    ((Activity) (context)).finish();
                }
                break;
                // The index is captured when the item is picked. The entry is removed and its file
                // deleted only after the user confirms, and notifyDataSetChanged then recomputes
                // the rows and ad positions.
                case R.id.action_delete: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_MovieMaker_AlertDialog);
                    builder.setTitle(R.string.delete_video_);
                    builder.setMessage(context.getResources().getString(R.string.are_you_sure_to_delete_) + videos.get(index).name + ".mp4 ?");
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileUtils.deleteFile(new File(videos.remove(index).path));
                            notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
                break;
            }
            // Returning false reports the click as not consumed, after the chosen action has
            // already run.
            return false;
        }
    }

    /**
     * Clearing before inflating stops items from piling up, because a reused row's toolbar still
     * holds its earlier menu. The edit item stays visible only when a file named with a leading
     * dot plus the video name exists in the output directory.
     */
    public static void setupMenu(Toolbar menuToolbar, int menuRes, Toolbar.OnMenuItemClickListener clickListener, String videoName) {
        menuToolbar.getMenu().clear();
        menuToolbar.inflateMenu(menuRes);
        File temFile = new File(FileUtils.outputDir, "." + videoName);
        if (!temFile.exists())
            menuToolbar.getMenu().findItem(R.id.action_edit).setVisible(false);
        menuToolbar.setOnMenuItemClickListener(clickListener);
    }

    /**
     * Loads the first interstitial. The close listener then opens the player for the stored tap
     * and requests the next ad.
     */
    private void initInterstitial() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_inter));
        AdRequest adRequest;
        if (DebugLog.isDebug) {
            AdRequest.Builder request = new AdRequest.Builder();
            request.addTestDevice(context.getString(R.string.test_device_oppo171));
            adRequest = request.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openVideoPlayer(anchorView);

                loadInterstitialAd();
            }
        });
    }

    /**
     * Later loads use a plain request without the debug test device.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
