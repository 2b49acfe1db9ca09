/*
 * Key listener for the agreement frame that treats a back-key press as declining the agreement.
 */
package com.pribevan.mars.view.frame.login;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener{
    final ReconfirmAgreementFrame frame;
    BackKeyListener( ReconfirmAgreementFrame frame){
        this.frame= frame;
    }
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every event that is not a key-down is consumed here, whatever its key, so the back key
        // triggers the decline once, on its down press.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return true;
        if (( keyCode == KeyEvent.KEYCODE_BACK )) {
            frame.confirmAgreement(false);
            return true; //不再往下執行
        }
        return false;
    }
}
