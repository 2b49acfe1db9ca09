package com.pribevan.mars.view.frame.login;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.ApplePlatform;

/**
 * Frame 125: the Sign in with Apple page. Its result address (ApplePlatform.SIWA_RESULT_PATH) is
 * caught: the code goes to ApplePlatform, a success's token to the login or bind as platform 23,
 * and the frame closes.
 */
public class AppleSignInFrame extends WebViewFrame {
    public AppleSignInFrame(Object[] args) {
        super(args);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(UjTools.GetStringResource("SIWAWebURL") + ApplePlatform.SIWA_RESULT_PATH))
                    return false;
                Uri result = Uri.parse(url);
                ApplePlatform.Instance().DoMessageProcess(ApplePlatform.APPLE_PLATFORM_MSG_SIWA_RESULT, new String[]{result.getQueryParameter("code")});
                if ("0".equals(result.getQueryParameter("code")))
                    LoginMgr.Instance().RequestDispatcherSns(23, result.getQueryParameter("token"));
                getViewManager().Close();
                return true;
            }
        });
    }
}
