package com.pribevan.mars.view.frame.base;

/**
 * A frame that offers a menu of choices, such as the login panel.
 */
public abstract class MenuFrameView extends BaseFrameView {
    public MenuFrameView(String layoutName, Object[] args) {
        super(layoutName, args);
    }
}
