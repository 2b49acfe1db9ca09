/*
 * Tests ProjectionProxyActivity, the activity a screenshot request starts in order to ask for
 * screen-capture consent. startCapture inits MarsMain on a plain activity, calls
 * UjTools.Screenshot and builds the proxy from the intent that call started; nextConsentRequest
 * finds the request the proxy started for a result with code 100. A refused consent must finish
 * the proxy without a second request. A granted one hands back a token backed by a proxied
 * IMediaProjection and must feed a virtual display into the image reader until the projection
 * stops.
 */
package com.pribevan.mars.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;

import java.lang.reflect.Proxy;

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
        // Built from the intent Screenshot started, so the proxy sees what the game sent.
        return Robolectric.buildActivity(ProjectionProxyActivity.class, started).setup();
    }

    private static Intent nextConsentRequest(Activity act) {
        ShadowActivity.IntentForResult r;
        // Drains started-for-result intents until one has request code 100; null when none remain,
        // so a second call sees only new requests.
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
        // The result arrives after restart but before resume, the order in which Android delivers
        // results.
        shadowOf(act).receiveResult(consent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertTrue(act.isFinishing());
        // No second consent request follows the refusal.
        assertNull(nextConsentRequest(act));
    }

    /** Consent given: the system hands back a projection token; its stop ends the capture. */
    @Test
    public void givenConsentMirrorsTheScreenUntilTheProjectionStops() throws Exception {
        ActivityController<ProjectionProxyActivity> controller = startCapture();
        ProjectionProxyActivity act = controller.get();
        // An array so the lambda can store the callback handed to start.
        IMediaProjectionCallback[] cb = {null};
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface return the proxy, so MediaProjection's start
        // and stop calls land in the handler.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
                    if (m.getName().equals("start")) cb[0] = (IMediaProjectionCallback) a[0];
                    if (m.getName().equals("stop")) cb[0].onStop();
                    // Default replies of true for boolean, 0 for int and null otherwise let every
                    // other call succeed.
                    return m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null;
                }), "android.media.projection.IMediaProjection");
        // The token travels under the extra name the platform reads the projection from.
        shadowOf(act).receiveResult(nextConsentRequest(act), Activity.RESULT_OK,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token));
        // The virtual display draws straight into the image reader's surface.
        assertSame(act.imageReader.getSurface(), act.virtualDisplay.getSurface());
        Thread capture = act.handler.getLooper().getThread();
        // CaptureDoneRunnable runs on the capture thread; the join waits up to 5 seconds for that
        // thread to end.
        act.handler.post(new CaptureDoneRunnable(act));
        capture.join(5000);
        assertFalse(capture.isAlive());
        // DisplayManager no longer knows the display id, which shows the virtual display was
        // released.
        assertNull(act.getSystemService(DisplayManager.class).getDisplay(act.virtualDisplay.getDisplay().getDisplayId()));
    }
}
