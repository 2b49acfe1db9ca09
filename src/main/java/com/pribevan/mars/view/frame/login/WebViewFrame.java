package com.pribevan.mars.view.frame.login;

import android.webkit.WebViewClient;

import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.view.frame.base.BaseFrameView;

/**
 * Frame 120, and the base of frames 125 (AppleSignInFrame) and 126 (TwitterPinFrame): a web page
 * inside the SDK. args = {url, title, layout name}; title and layout are optional (layout
 * view_webview_embedded).
 */
public class WebViewFrame extends BaseFrameView {
    final UJWebViewBase webView;

    public WebViewFrame(Object[] args) {
        super(arg(args, 2, "view_webview_embedded"), args);
        setTitle(arg(args, 1, ""));
        webView = (UJWebViewBase) getView("webview");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(arg(args, 0, ""));
        onViewsReady();
    }

    private static String arg(Object[] args, int index, String fallback) {
        return args != null && args.length > index && args[index] != null ? args[index].toString() : fallback;
    }

    @Override
    protected void updateArgs(Object[] args) {
        if (args != null && args.length > 0) {
            setTitle(arg(args, 1, ""));
            webView.loadUrl(arg(args, 0, ""));
        }
    }

    @Override
    protected void onClose() {
        webView.destroy();
    }
}
