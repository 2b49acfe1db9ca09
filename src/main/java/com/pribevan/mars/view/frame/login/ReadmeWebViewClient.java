package com.pribevan.mars.view.frame.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Starts the Agree countdown once the panel's page has loaded (once per panel).
 */
class ReadmeWebViewClient extends WebViewClient {
    final ReconfirmAgreementFrame frame;
    private boolean started = false;

    ReadmeWebViewClient(ReconfirmAgreementFrame frame) {
        this.frame = frame;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (started)
            return;
        started = true;
        frame.countdownTimer.start();
    }
}
