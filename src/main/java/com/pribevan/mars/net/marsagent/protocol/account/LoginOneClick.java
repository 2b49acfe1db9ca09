package com.pribevan.mars.net.marsagent.protocol.account;

import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Protocol 2, cmd 204: logs in as this device's account, which the server makes on the first
 * call; no params. The device is named by a key made once and kept in MarsPrefs.
 */
public class LoginOneClick extends AccountLogin {
    public LoginOneClick(int mode) {
        this(mode, 204);
    }

    protected LoginOneClick(int mode, int commandId) {
        super(mode, commandId);
    }

    static String deviceKey() {
        String key = MarsPrefs.Instance().getString("DeviceKey", "");
        if (key.equals("")) {
            key = UUID.randomUUID().toString();
            MarsPrefs.Instance().setString("DeviceKey", key);
        }
        return key;
    }

    protected JSONObject oneClickCommand() throws JSONException {
        JSONObject json = command();
        json.put("device", deviceKey());
        return json;
    }

    @Override
    public String buildRequest() {
        try {
            return send(oneClickCommand());
        } catch (JSONException e) {
            UjLog.LogErr(LoginOneClick.class.getSimpleName(), e);
            return "";
        }
    }
}
