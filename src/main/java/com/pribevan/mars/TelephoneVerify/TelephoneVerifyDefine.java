package com.pribevan.mars.TelephoneVerify;

public class TelephoneVerifyDefine {
    /** Wrong codes allowed before the server locks phone binding. */
    public static final int MaxBindFailCount = 5;
}
