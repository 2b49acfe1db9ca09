package com.pribevan.mars.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.view.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppleTest {
    @Test
    public void loginOpensTheSiwaPageAndEachResultReachesItsEvent() throws Exception {
        StandIn.start(Robolectric.buildActivity(Activity.class).setup().get());
        ApplePlatform.Instance().Initialize();
        ApplePlatform.LoginByApple();
        StandIn.await(() -> ViewManager.getInstance().getCurrentFrameId() == 125);
        WebView page = ViewManager.getInstance().getCurrentFrame().getView().findViewById(UjTools.GetResourceId("id", "webview"));
        assertEquals(UjTools.GetStringResource("SIWAWebURL"), shadowOf(page).getLastLoadedUrl());

        List<String> game = new ArrayList<>();
        ApplePlatform.Callback = StandIn.record(ApplePlatform.MessageProcess.class, game);
        for (String code : new String[]{"0", "1", "2", "3"})
            ApplePlatform.Instance().DoMessageProcess(ApplePlatform.APPLE_PLATFORM_MSG_SIWA_RESULT, new String[]{code});
        assertEquals(Arrays.asList("doAppleEventSIWASucceeded [0]", "doAppleEventpasswordSucceeded [1]",
                "doAppleEventSIWAFailed [2]", "doEventUserCanceled [3]"), game);
    }
}
