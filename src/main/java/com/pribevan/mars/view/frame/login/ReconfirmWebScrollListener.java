package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.core.view.UJWebViewBase;

/**
 * Reading the text to its end enables Agree as well as the countdown does.
 */
class ReconfirmWebScrollListener implements UJWebViewBase.ScrollListener {
    final ReconfirmAgreementFrame frame;

    ReconfirmWebScrollListener(ReconfirmAgreementFrame frame) {
        this.frame = frame;
    }

    @Override
    public void onScrollToEnd(UJWebViewBase view) {
        frame.agreeButton.setEnabled(true);
    }
}
