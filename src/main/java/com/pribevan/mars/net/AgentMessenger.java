package com.pribevan.mars.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkRequestManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.util.EnumMap;
import java.util.Map;

/**
 * The SDK's front door to its servers: one agent per AgentID (MarsAgent at the URL of the string
 * setting "mars_agent_url"). Create it after MarsMain.Init.
 */
public class AgentMessenger {
    private static AgentMessenger instance = null;

    private final Map<NetworkDefine.AgentID, NetworkRequestManager> agents =
            new EnumMap<NetworkDefine.AgentID, NetworkRequestManager>(NetworkDefine.AgentID.class);

    public static synchronized AgentMessenger getInstance() {
        if (instance == null)
            instance = new AgentMessenger();
        return instance;
    }

    private AgentMessenger() {
        NetworkRequestManager.doAfterSafeDeleteProcesser = new NetworkRequestManager.SafeDeleteCallback() {
            @Override
            public void onSafeDelete(int requestId) {
                UjLog.LogDebug("[AgentMessenger] request " + requestId + " finished");
            }
        };
        MarsNetworkAgent agent = new MarsNetworkAgent(UjTools.GetStringResource("mars_agent_url"));
        agent.agentID = NetworkDefine.AgentID.MarsAgent.name();
        agents.put(NetworkDefine.AgentID.MarsAgent, agent);
    }

    public boolean isReady() {
        return agents.containsKey(NetworkDefine.AgentID.MarsAgent);
    }

    /**
     * Queues protocol protocolId with its params; returns the request id, or -1 when the id needs
     * a login that has not happened or the network is down.
     */
    public int send(NetworkDefine.AgentID agentId, int protocolId, String[] params) {
        NetworkRequestManager agent = agents.get(agentId);
        if (agent == null || !agent.isRequestAllowed(protocolId)) {
            UjLog.LogWarn("[AgentMessenger] protocol " + protocolId + " refused: not logged in");
            return -1;
        }
        return agent.sendRequest(protocolId, params);
    }
}
