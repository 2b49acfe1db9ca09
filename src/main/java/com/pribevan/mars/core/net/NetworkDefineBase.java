package com.pribevan.mars.core.net;

/**
 * Transport settings shared by every agent: request states and the two timeouts (ms).
 */
public class NetworkDefineBase {
    public enum NetState { Idle, Doing, Done }

    // connect and read timeout of one HTTP connection
    public static final int NETWORK_ASYNC_TASK_TIMEOUT = 15000;
    // whole request, after which the connection is dropped
    public static final long NETWORK_UJMSDK_REQUEST_TIMEOUT = 30000L;
}
