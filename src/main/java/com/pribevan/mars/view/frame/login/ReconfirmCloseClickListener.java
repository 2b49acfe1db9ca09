/*
 * Click handler for the reconfirm frame's close control, which sends the ViewManager back to step
 * 0 with no argument.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

class ReconfirmCloseClickListener implements View.OnClickListener{
    final ReconfirmAgreementFrame frame;
    /**
     * Ignores its frame; any click closes all frames.
     */
    ReconfirmCloseClickListener(ReconfirmAgreementFrame frame){
        this.frame= frame;
    }
    public void onClick(View v) {
        com.pribevan.mars.view.ViewManager.Instance().ChangeStep(0,null);
    }
}
