package com.pribevan.mars.net.marsagent.cast.response;

/**
 * Protocol 102, cmd 404: creates a mobile-mail account {address, password} for a new player and
 * logs in with it; the reply is that of LoginMobileMailAccount.
 */
public class RequestMobileMailAccount extends LoginMobileMailAccount {
    public RequestMobileMailAccount(int mode) {
        super(mode, 404);
    }
}
