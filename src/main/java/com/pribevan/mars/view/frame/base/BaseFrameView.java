package com.pribevan.mars.view.frame.base;

/**
 * A frame of the user-centre kind (title, list, back and close).
 */
public abstract class BaseFrameView extends FrameViewBase {
    public BaseFrameView(String layoutName, Object[] args) {
        super(layoutName, args);
    }
}
