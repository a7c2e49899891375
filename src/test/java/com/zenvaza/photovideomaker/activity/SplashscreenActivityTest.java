/*
 * Checks that after SplashscreenActivity.splashDelay ms of main-looper time the splash starts
 * LauncherActivity and finishes, then builds the home screen from that same intent.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenvaza.photovideomaker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    @Test
    public void splashOpensTheHomeScreenAfterItsDelay() {
        // The app under test must be created as MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashscreenActivity.splashDelay));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The home screen is built from the exact intent the splash sent, and its create-video
        // button must be visible.
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        assertTrue(home.findViewById(com.yellowchillymobileapps.videoeditorphototovideomaker.R.id.btnCreateVideo).isShown());
    }
}
