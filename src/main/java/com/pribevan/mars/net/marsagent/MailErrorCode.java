/*
 * Holds the server's mail result codes as String constants, so callers compare them with equals
 * against the reply's error string instead of parsing numbers.
 */
package com.pribevan.mars.net.marsagent;

/**
 * Result codes of the mobile-mail account API (protocols 101-104), as the server sends them.
 */
public class MailErrorCode {
    /**
     * SUCCESS is the one code that the login and forgot-password replies act on after passing the
     * error to MailErrorHandler.
     */
    public static final String SUCCESS = "0";
    public static final String OVER_TIME = "1";
    public static final String UNRESOLVED_DB_ERROR = "2";
    public static final String NOT_ALLOW_IP = "3";
    public static final String VERIFY_CODE_ERROR = "4";
    public static final String GAME_CODE_ERROR = "5";
    public static final String NO_SUCH_CHANNEL = "6";
    public static final String WRONG_ACCOUNT_FORMAT = "7";
    public static final String ACCOUNT_NOT_EXIST = "8";
    public static final String WRONG_PASSWORD = "9";
    public static final String ACCOUNT_LOCK = "10";
    public static final String LOGIN_CHANNEL_ERROR = "11";
    public static final String WRONG_PASSWORD_FORMAT = "12";
    public static final String ACCOUNT_EXIST = "13";
    public static final String SEND_MAIL_FAIL = "14";
}
