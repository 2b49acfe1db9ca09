package com.pribevan.mars.view.frame.login;

import android.view.View;

class ReadmeCloseClickListener implements View.OnClickListener{
    final ClearInfoAlertFrame frame;
    /**
     * Ignores its frame; any click shows view 0 with no arguments.
     */
    ReadmeCloseClickListener(ClearInfoAlertFrame frame){
        this.frame= frame;
    }
    public void onClick(View v) {
        com.pribevan.mars.view.ViewMgr.Instance().showView(0,(String[])null);
    }
}
