/*
 * Robolectric walk through the preview screen's buttons, checking what each click starts through
 * the recorded intents on the activity's shadow. Opening the preview starts ImageCreatorService.
 * Music asks SelectMusicActivityA for a result, and Titles opens NewTitleActivity flagged as
 * coming from the preview. Save sets the static AdBannerLoader.canNavigate, starts
 * CreateVideoService, opens ProgressActivity and finishes.
 */
package com.zenvaza.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;
import com.zenvaza.photovideomaker.MyApplication;
import com.zenvaza.photovideomaker.music.activity.SelectMusicActivityA;
import com.zenvaza.photovideomaker.service.CreateVideoService;
import com.zenvaza.photovideomaker.service.ImageCreatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.locale.AdBannerLoader;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void previewLeadsToMusicTitlesAndSave() {
        // canNavigate is static and outlives other tests, so it is cleared first; the later
        // assertion then shows that Save set it.
        AdBannerLoader.canNavigate = false;
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(preview);
        // The shadow keeps started services and activities in queues, and each getNext call
        // removes the oldest, so the checks must follow the order of the clicks.
        assertEquals(ImageCreatorService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        preview.findViewById(R.id.btnMusic).performClick();
        assertEquals(SelectMusicActivityA.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        preview.findViewById(R.id.btnTitles).performClick();
        Intent titles = shadow.getNextStartedActivity();
        assertEquals(NewTitleActivity.class.getName(), titles.getComponent().getClassName());
        // The titles screen is told it was opened from the preview through this extra.
        assertTrue(titles.getBooleanExtra("ISFROMPREVIEW", false));

        preview.findViewById(R.id.btnSave).performClick();
        assertTrue(AdBannerLoader.canNavigate);
        assertEquals(CreateVideoService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals(ProgressActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
        // The static instance still refers to this activity although it is finishing.
        assertEquals(preview, PreviewActivity.getInstance());
    }
}
