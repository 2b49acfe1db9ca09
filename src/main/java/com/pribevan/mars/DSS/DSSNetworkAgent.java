package com.pribevan.mars.DSS;

import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.core.net.NetworkRequestManager;
import com.pribevan.mars.net.dss.download.VoiceDownloadHandler;
import com.pribevan.mars.net.handler.voice.VoiceUploadHandler;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;

/**
 * The request queue for the voice server: uploads go as multipart from DSSManager's buffer
 * (1005), downloads as a plain connection (1004). It runs before AgentMessenger is built too, so
 * it sets the finished-request hook that AgentMessenger would set.
 */
class DSSNetworkAgent extends NetworkRequestManager {
    DSSNetworkAgent(String url) {
        super(url);
        if (doAfterSafeDeleteProcesser == null)
            doAfterSafeDeleteProcesser = requestId -> { };
    }

    @Override
    public NetRequest buildRequest(int cmdId) {
        if (cmdId == DSSManager.CMD_UPLOAD_VOICE) {
            VoiceUploadHandler upload = new VoiceUploadHandler(1005);
            upload.fileName = new File(VoiceRecorder.Instance().currentVoicePath).getName();
            return upload;
        }
        return new VoiceDownloadHandler(1004);
    }

    @Override
    public NetRequest buildAdditionalRequest(int cmdId, int flag) {
        return buildRequest(cmdId);
    }
}
