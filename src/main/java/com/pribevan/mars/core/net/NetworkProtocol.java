package com.pribevan.mars.core.net;

/**
 * A request that an agent builds for a protocol id.
 */
public abstract class NetworkProtocol extends NetRequest {
    public NetworkProtocol(int mode) {
        super(mode);
    }
}
