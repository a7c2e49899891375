package com.zenvaza.photovideomaker.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.music.fragment.CategoriesFragment;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * The online music catalogue on its own screen (opened by the download notification): a song's
 * Use button returns RESULT_OK with it set as the music.
 */
public class OnlineMusicActivtiy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_music);
        // After a recreation the fragment manager restores the catalogue itself. Adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.online_container, CategoriesFragment.newInstance())
                    .commit();
        }
    }
}
