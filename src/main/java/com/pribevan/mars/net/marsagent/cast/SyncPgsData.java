package com.pribevan.mars.net.marsagent.cast;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.player.PlayerData;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol 110, cmd 420: links the Play Games uid (params[0]) with the stored player; the uid is
 * kept as PGS_UID and, for the player the server names, in PlayerData.
 */
public class SyncPgsData extends NetCommand {
    public SyncPgsData(int mode) {
        super(mode);
        commandId = 420;
        replyCode = 421;
    }

    @Override
    public String buildRequest() {
        try {
            JSONObject json = command();
            json.put("pgs_uid", params[0]);
            json.put("playerId", LoginMgr.Instance().GetPlayerID());
            return send(json);
        } catch (JSONException e) {
            UjLog.LogErr(SyncPgsData.class.getSimpleName(), e);
            return "";
        }
    }

    @Override
    public void handleResponse() {
        if (!response.optString("status").equals("0"))
            return;
        String pgsUid = response.optString("pgs_uid");
        MarsPrefs.Instance().setString("PGS_UID", pgsUid);
        if (!response.optString("playerId").equals(""))
            PlayerData.of(response.optString("playerId")).setPgsUid(pgsUid);
    }
}
