/*
 * Opens the SDK's more-apps page and reacts to its callbacks. The activity and the listener are
 * handed to the SDK before Show() is called. Loaded, opened and failed callbacks hide the spinner,
 * and a failure also shows a message. Closing the page finishes this screen, and onDestroy removes
 * the listener.
 */
package com.zenvaza.photovideomaker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenronor.sdk.FenroNorMoreApp;
import com.fenronor.sdk.gameadzonesdk;
import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Shows the maker's other apps through the bundled SDK's more-apps page; says so when nothing
 * loaded.
 */
public class MoreAppActivity extends AppCompatActivity implements FenroNorMoreApp.MoreAppListener {

    public TextView statusText;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        statusText = findViewById(R.id.tvMoreAppStatus);
        progressBar = findViewById(R.id.pbMoreApp);
        // The SDK is given this activity before Show() so the page can be shown from it.
        gameadzonesdk.Get_Current_Activity = this;
        FenroNorMoreApp.setMoreAppListener(this);
        FenroNorMoreApp.Show();
    }

    @Override
    public void onMoreAppAdLoaded() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMoreAppAdFailedToLoad(int errorCode) {
        progressBar.setVisibility(View.GONE);
        // The screen stays open with this message, so the user leaves with Back.
        statusText.setText(R.string.more_apps_not_loaded);
    }

    @Override
    public void onMoreAppAdOpened() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMoreAppAdClicked() {
    }

    /** The SDK page was closed: back to the screen that opened this one. */
    @Override
    public void onMoreAppAdClosed() {
        // Without this, an empty holder screen would remain after the page closes.
        finish();
    }

    @Override
    public void onDestroy() {
        // Later SDK callbacks then no longer reach this screen's destroyed views.
        FenroNorMoreApp.setMoreAppListener(null);
        super.onDestroy();
    }
}
