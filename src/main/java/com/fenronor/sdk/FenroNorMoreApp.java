/*
 * Shows a full-screen web page of promoted apps in its own transparent activity and reports each
 * stage to one static listener. The API callback in gameadzonesdk first sets MoreAppRequestStr and
 * errorCode. Show then either reports the failure or starts this activity. onCreate builds the
 * WebView through createMorePage, loads the page with key and device headers, and shows a loading
 * dialog until the page finishes. The page talks back through the MoreApp JavaScript bridge to
 * report clicks and close the screen. onDestroy clears the view, dialog and instance statics so
 * the next opening starts fresh.
 */
package com.fenronor.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class FenroNorMoreApp extends Activity {

    /**
     * Instance currently on screen. It is set in onCreate, cleared in onDestroy, and used as the
     * context for the WebView, the dialog and link launches.
     */
    public static FenroNorMoreApp fenroNorMoreApp;
    public static MoreAppListener moreAppListener ;
    public static WebView FenroNorMoreAppView;
    public static ProgressDialog MoreAppDialog;
    /**
     * Page URL, set by the API callback. The placeholder value means no URL has arrived, and Show
     * treats it as a failure.
     */
    public static String MoreAppRequestStr = "NoUrl";
    /**
     * Starts nonzero, so Show and loadMoreApp report failure until the API callback stores 0.
     */
    public static int errorCode = 1;

    /**
     * Builds the dialog once per screen and reuses it. BadTokenException, which the window manager
     * throws when the activity's window is gone, is caught so a late call does not crash.
     */
    public static void MoreAppsDialogLoadingAd(){
        try {
            if (MoreAppDialog==null) {
                MoreAppDialog = new ProgressDialog(fenroNorMoreApp);
                MoreAppDialog.setMessage("Loading Ad....");
                MoreAppDialog.setCanceledOnTouchOutside(false);
                MoreAppDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, for example with the back key while loading,
                        // closes the whole screen.
                        fenroNorMoreApp.finish();
                    }
                });
            }
            MoreAppDialog.show();
        }catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }
    }

    public static void Show(){
        // matches is a whole-string regex test, and with no special characters in the pattern it
        // acts like equals. Either condition sends the stored code to the listener instead of
        // opening the screen.
        if (MoreAppRequestStr.matches("NoUrl")||errorCode!= 0){
            if (moreAppListener!=null){
                moreAppListener.onMoreAppAdFailedToLoad(errorCode);
            }
        }else {
            try {
                // Launched from the host activity, because this class may have no live instance
                // yet.
                Intent intent = new Intent(gameadzonesdk.Get_Current_Activity, FenroNorMoreApp.class);
                gameadzonesdk.Get_Current_Activity.startActivity(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onCreate on the main thread, so runOnUiThread runs the block at once. The view
     * therefore exists when onCreate checks it afterwards.
     */
    public static void  createMorePage() {
        if (FenroNorMoreAppView == null) {
            gameadzonesdk.Get_Current_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FenroNorMoreAppView = new WebView(fenroNorMoreApp);
                    FenroNorMoreAppView.getSettings().setJavaScriptEnabled(true);
                    FenroNorMoreAppView.setBackgroundColor(Color.TRANSPARENT);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Appunique-Key", DataAccess.UniqueKey);
                    headers.put("Device-Id", DataAccess.DeviceId);
                    FenroNorMoreAppView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    FenroNorMoreAppView.setScrollContainer(false);
                    // Exposes the nested bridge class to the page's scripts under the name
                    // MoreApp.
                    FenroNorMoreAppView.addJavascriptInterface(new MoreAppJavascriptInterface(), "MoreApp");
                    FenroNorMoreAppView.loadUrl(MoreAppRequestStr, headers);
                    MoreAppsDialogLoadingAd();
                    FenroNorMoreAppView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Any finished page, including ones reached through links inside the
                            // WebView, hides the dialog. The checks let a finish with no dialog,
                            // or one already dismissed, pass quietly.
                            if (MoreAppDialog!=null) {
                                if (MoreAppDialog.isShowing()) {
                                    MoreAppDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Lets the host ask for the current state. With no listener set, nothing happens.
     */
    public static void  loadMoreApp() {
        if (moreAppListener!=null) {
            if(errorCode != 0){
                moreAppListener.onMoreAppAdFailedToLoad(errorCode);
            } else {
                moreAppListener.onMoreAppAdLoaded();
            }
        }
    }

    /**
     * Only one listener is kept, and a new one replaces the old.
     */
    public static void setMoreAppListener(MoreAppListener newListener) {
        if(moreAppListener != null) {
            moreAppListener = null;
        }
        moreAppListener = newListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must come before createMorePage, which uses this instance as the context for the
            // WebView and the dialog.
            fenroNorMoreApp = this;
            if (moreAppListener!=null) {
                moreAppListener.onMoreAppAdOpened();
            }
            createMorePage();
            RelativeLayout layout;
            layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // A transparent window, together with the WebView's transparent background, lets the
            // previous activity show through wherever the page draws nothing.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (FenroNorMoreAppView == null) {
                finish();
            }else {

                // A view can have only one parent, so detaching it first avoids an
                // IllegalStateException from addView.
                if (FenroNorMoreAppView.getParent() != null) {
                    ((ViewGroup) FenroNorMoreAppView.getParent()).removeView(FenroNorMoreAppView);
                }
                layout.addView(FenroNorMoreAppView, params);
                addContentView(layout, params);
                layout.invalidate();

                Log.v("FenroNor MoreApps" ,"Successfully Show");
            }
        }catch (Exception e){
            // Any failure while building the screen closes it, and onDestroy still reports the
            // close.
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (moreAppListener != null) {
            // Reported on every destroy, including when onCreate finished early.
            moreAppListener.onMoreAppAdClosed();
        }
        // The next opening builds the page and its loading dialog again, on its own screen
        if (FenroNorMoreAppView != null) {
            // destroy releases the WebView's resources, and the field is cleared so this view is
            // not reused.
            FenroNorMoreAppView.destroy();
        }
        FenroNorMoreAppView = null;
        MoreAppDialog = null;
        fenroNorMoreApp = null;
    }

    /**
     * Page scripts call these methods through the bridge on a WebView background thread, not the
     * main thread.
     */
    public static class MoreAppJavascriptInterface {

        @JavascriptInterface
        public void onMoreAppAdClicked(String url) {
            if (moreAppListener!=null) {
                moreAppListener.onMoreAppAdClicked();
            }
            // An ACTION_VIEW intent with the BROWSABLE category and no component or selector lets
            // the system pick a handler, such as a browser, for the link. An
            // ActivityNotFoundException, when nothing can handle it, is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                fenroNorMoreApp.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onMoreAppAdClosed() {
            // finish leads to onDestroy, which reports the close and frees the WebView.
            fenroNorMoreApp.finish();
            Log.v("FenroNor MoreApps" , "Successfully Closed");
        }
    }

    /**
     * Callbacks come from Show, loadMoreApp, onCreate, the bridge and onDestroy. Failures pass the
     * code stored from the API callback.
     */
    public interface MoreAppListener {
        void onMoreAppAdLoaded();

        void onMoreAppAdFailedToLoad(int errorCode);

        void onMoreAppAdOpened();

        void onMoreAppAdClicked();

        void onMoreAppAdClosed();
    }
}
