package com.pribevan.mars.view.frame.login;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * Frame 1: gets an account back with its player id and the password the success frame showed.
 */
public class GetBackFrame extends AccountFormFrame {
    public GetBackFrame(Object[] args) {
        this("title_get_back", args);
    }

    GetBackFrame(String titleName, Object[] args) {
        super("view_get_back", titleName, args);
    }

    @Override
    void send() {
        request(MarsNetworkAgent.PROTOCOL_LOGIN_PLAYERID, input("PlayerId"), input("Password"));
    }
}
