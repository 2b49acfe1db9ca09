package com.pribevan.mars.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView (inflated from XML) that tells a listener when its content is scrolled to the end.
 */
public class UJWebViewBase extends WebView {

    public interface ScrollListener {
        /** The content is scrolled to within the listener's offset of its end. */
        void onScrollToEnd(UJWebViewBase view);
    }

    private ScrollListener scrollListener = null;
    private int endOffset = 0;

    public UJWebViewBase(Context context) {
        super(context);
    }

    public UJWebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param offset how many pixels before the real end already count as the end
     */
    public void setScrollListener(ScrollListener listener, int offset) {
        this.scrollListener = listener;
        this.endOffset = offset;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int contentBottom = (int) (getContentHeight() * getScale());
        if (scrollListener != null && t + getHeight() + endOffset >= contentBottom)
            scrollListener.onScrollToEnd(this);
    }
}
