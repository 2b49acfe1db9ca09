/*
 * Click handler that reports acceptance to its reconfirm-agreement frame by calling
 * confirmAgreement with true.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

class AgreeClickListener implements View.OnClickListener{
    final ReconfirmAgreementFrame frame;
    AgreeClickListener( ReconfirmAgreementFrame frame){
        this.frame= frame;
    }
    public void onClick(View v) {
        frame.confirmAgreement(true);
    }
}
