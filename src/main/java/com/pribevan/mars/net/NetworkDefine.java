package com.pribevan.mars.net;

import com.pribevan.mars.core.net.NetworkDefineBase;

/**
 * The SDK's server agents.
 */
public class NetworkDefine extends NetworkDefineBase {
    public enum AgentID { MarsAgent }
}
