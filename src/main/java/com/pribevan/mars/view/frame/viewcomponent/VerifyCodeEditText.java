/*
 * An edit field for verification codes that keeps the caret pinned after the last character and
 * ignores presses that arrive too soon after the previous one.
 */
package com.pribevan.mars.view.frame.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class VerifyCodeEditText extends AppCompatEditText {
    /**
     * Starts at 0, so the first press is always far more than 500 ms after it and passes through.
     */
    private long lastTouchTime = 0;

    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // keep the cursor at the end of the text
        setSelection(getText().length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            // swallow a second touch within 500 ms
            if (currentTime - lastTouchTime < 500) {
                // Swallowed presses also move the timestamp, so steady quick taps keep being
                // dropped. With presses at 0, 400 and 800 ms only the first passes, since 800
                // minus 400 is under 500.
                lastTouchTime = currentTime;
                // Returning true consumes the press, so the base class never handles it.
                return true;
            }
            lastTouchTime = currentTime;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Replaces the whole text; the selection hook then moves the caret to the end.
     */
    public void setCode(String code) {
        setText(code);
    }
}
