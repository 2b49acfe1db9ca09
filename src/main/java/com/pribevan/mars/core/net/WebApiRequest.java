package com.pribevan.mars.core.net;

/**
 * A plain request whose subclass builds the body and reads responseBody itself (web API calls, voice
 * upload and download).
 */
public abstract class WebApiRequest extends NetRequest {
    // key of the DSS file being downloaded
    public String dssKey;

    public WebApiRequest(int mode) {
        super(mode);
    }
}
