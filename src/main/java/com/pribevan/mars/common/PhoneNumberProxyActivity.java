/*
 * Opens the Google Play Services phone number hint picker as soon as it is created. It hands the
 * chosen number to LoginFrame.phoneNumberListener. The activity closes when Play Services is
 * missing, when the picker cannot be launched, or when the picker returns under request code 10,
 * whatever the result.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.login.LoginFrame;

public class PhoneNumberProxyActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the Phone Number Hint dialog
            case 10:
                if (resultCode == RESULT_OK) {
                    // Obtain the phone number from the result
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if(credential != null) {
                        String phone = credential.getId();
                        LoginFrame.phoneNumberListener.onPhoneNumber(phone);
                    }
                    finish();
                } else {
                    UjLog.LogErr("[PhoneNumberActivity] - The result code is "+resultCode);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Play Services there is no hint picker to open, so the activity closes at once.
        if (!UjTools.IsGooglePlayServicesAvailable(this)){
            finish();
            return;
        }

        try {
            HintRequest hintRequest = new HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build();

            PendingIntent intent = Credentials.getClient(PhoneNumberProxyActivity.this).getHintPickerIntent(hintRequest);
            // Request code 10 must match the case in onActivityResult, or the result is ignored
            // and the activity stays open.
            startIntentSenderForResult(intent.getIntentSender(), 10, null, 0,0,0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            finish();
        }

    }
}
