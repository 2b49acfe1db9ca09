package com.pribevan.mars.view.frame.login;

import android.widget.TextView;

import com.pribevan.mars.twitter.TwitterManager;

/**
 * Frame 126: Twitter's authorize page, which shows a PIN (callback "oob"), and the entry that hands
 * the PIN to TwitterManager.verifyPin. args = {url}. PinVerifyTask closes the frame once the PIN
 * is verified; a wrong PIN leaves it open.
 */
public class TwitterPinFrame extends WebViewFrame {
    public TwitterPinFrame(Object[] args) {
        super(new Object[]{args[0], "", "view_twitter_pin"});
        TextView pin = (TextView) getView("inputFieldPin");
        getView("pinButton").setOnClickListener(wrapClickListener(v -> TwitterManager.getInstance().verifyPin(pin.getText().toString().trim())));
    }
}
