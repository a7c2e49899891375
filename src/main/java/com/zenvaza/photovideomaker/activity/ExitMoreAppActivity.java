/*
 * Both buttons share one click handler that tells them apart by view id: the exit button ends the
 * app's activities, and any other click, like Back, starts the launcher and closes this screen. A
 * banner is loaded into adView when the screen opens.
 */
package com.zenvaza.photovideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.locale.AdBannerLoader;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Last screen before leaving: Exit closes the app, Home (or Back) returns to the home screen.
 */
public class ExitMoreAppActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_more_app);
        findViewById(R.id.btnExitApp).setOnClickListener(this);
        findViewById(R.id.btnBackHome).setOnClickListener(this);
        new AdBannerLoader().loadBanner(this, R.id.adView);
    }

    public final void openHome() {
        startActivity(new Intent(this, LauncherActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnExitApp) {
            // finishAffinity closes this activity together with the ones below it in the task that
            // share its affinity.
            finishAffinity();
        } else {
            openHome();
        }
    }

    @Override
    public void onBackPressed() {
        openHome();
    }
}
