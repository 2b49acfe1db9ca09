/*
 * Click handler that reports a decline to its reconfirm-agreement frame by calling
 * confirmAgreement with false.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

class DeclineClickListener implements View.OnClickListener{
    final ReconfirmAgreementFrame frame;
    DeclineClickListener( ReconfirmAgreementFrame frame){
        this.frame= frame;
    }
    public void onClick(View v) {
        frame.confirmAgreement(false);
    }
}
