package com.pribevan.mars.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProjectionProxyTest {
    private ActivityController<ProjectionProxyActivity> startCapture() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MarsMain.Instance().Init(game);
        UjTools.Screenshot("", false);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(ProjectionProxyActivity.class, started).setup();
    }

    private static Intent nextConsentRequest(Activity act) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(act).getNextStartedActivityForResult()) != null)
            if (r.requestCode == 100) return r.intent;
        return null;
    }

    @Test
    public void refusedConsentClosesWithoutAskingAgain() {
        ActivityController<ProjectionProxyActivity> controller = startCapture();
        ProjectionProxyActivity act = controller.get();
        Intent consent = nextConsentRequest(act);
        assertNotNull(consent);
        // The consent screen covers the activity and returns to it.
        controller.pause().stop().restart().start();
        shadowOf(act).receiveResult(consent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertTrue(act.isFinishing());
        assertNull(nextConsentRequest(act));
    }
}
