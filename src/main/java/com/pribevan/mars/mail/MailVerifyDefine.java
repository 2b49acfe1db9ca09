package com.pribevan.mars.mail;

public class MailVerifyDefine {
    /** Wrong codes allowed before the server locks mail binding (mail and MoJoy mail). */
    public static final int MAX_BIND_CODE_COUNT = 5;
}
