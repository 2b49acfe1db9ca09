package com.pribevan.mars.view.frame.login;

/**
 * Frame 108: the developers' sign-in with a player id and password.
 */
public class DevLoginFrame extends GetBackFrame {
    public DevLoginFrame(Object[] args) {
        super("title_dev_login", args);
    }
}
