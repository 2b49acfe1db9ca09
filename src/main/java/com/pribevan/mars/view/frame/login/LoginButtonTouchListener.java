/*
 * Drives the main sign-in button by touch: it tints the drawable on press and clears the tint on
 * release or cancel. Only a release logs in, with the frame's signInType.
 */
package com.pribevan.mars.view.frame.login;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * The main sign-in button: tinted while pressed, logs in with the frame's sign-in type on release.
 */
class LoginButtonTouchListener implements View.OnTouchListener {
    final LoginMainFrame frame;

    LoginButtonTouchListener(LoginMainFrame frame) {
        this.frame = frame;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageButton button = (ImageButton) view;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The tint is a translucent black drawn over the image with SRC_ATOP.
                frame.setPressedTint(button.getDrawable(), 0x77000000);
                break;
            case MotionEvent.ACTION_UP:
                frame.clearPressedTint(button.getDrawable());
                frame.loginByPlatform(frame.signInType);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the tint without logging in.
                frame.clearPressedTint(button.getDrawable());
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
