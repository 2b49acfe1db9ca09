/*
 * Connects the Play services SMS User Consent flow to the code page. onCreate registers the
 * receiver and starts listening. The broadcast hands over a consent intent, which is launched for
 * a result. onActivityResult takes the first six-digit run from the message and passes it to
 * VerifyCodeFrameView.fillCode. A failed broadcast and every consent result end in finish, and
 * onDestroy then unregisters the receiver.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the phone bind code from the SMS it arrives in, with the player's consent (Play-services
 * SMS User Consent), and fills it into the code page. Lives while the code does: the page's
 * countdown or close finishes it.
 */
public class SMSProxyActivity extends Activity {
    /**
     * Null before the first onCreate and after that instance's onDestroy, so callers of
     * getInstance must check for null.
     */
    private static SMSProxyActivity instance = null;
    /**
     * Ties onActivityResult back to the consent screen started from the receiver.
     */
    private static final int CONSENT_REQUEST = 11;

    public static SMSProxyActivity getInstance() {
        return instance;
    }

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Other actions and intents without extras return without finishing, so the activity
            // keeps waiting.
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null)
                return;
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            Intent consent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
            // Only a SUCCESS status with a consent intent opens the consent screen; a timeout or a
            // missing intent finishes at once.
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS && consent != null)
                startActivityForResult(consent, CONSENT_REQUEST);
            else
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ContextCompat.registerReceiver(this, smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
        // A null sender means messages from any sender are considered.
        SmsRetriever.getClient(this).startSmsUserConsent(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONSENT_REQUEST && resultCode == RESULT_OK && data != null) {
            // String.valueOf turns a missing message into "null", which has no digits, so find
            // fails instead of throwing. "Code 482913." gives "482913".
            Matcher code = Pattern.compile("\\d{6}").matcher(String.valueOf(data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)));
            if (code.find())
                VerifyCodeFrameView.fillCode(code.group());
        } else {
            UjLog.LogErr("[SMSProxyActivity] - no code read, result " + resultCode);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(smsReceiver);
        // An older instance destroyed after a newer one started must not clear the newer
        // reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
