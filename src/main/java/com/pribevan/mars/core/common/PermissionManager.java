/*
 * Checks runtime permissions against the MarsMain context and starts PermissionProxyActivity to
 * request one. The proxy's outcome comes back through SendMessageToPermissionManager to the stored
 * listener. Channel "0" messages from MarsMain go to DoMessageProcess, which parses the message id
 * as the result code and hands it to the static Callback.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

/**
 * Checks and requests runtime permissions. A request starts PermissionProxyActivity, whose result
 * comes back through SendMessageToPermissionManager to the caller's listener, and on channel "0"
 * to the game.
 */
public class PermissionManager {
    private static PermissionManager instance = null;

    public static int PERMISSION_REQUEST_STATUS = 0;
    public static final int REQUEST_ANDROID_PERMISSION = 1;

    public static MessageProcess Callback = null;

    /**
     * Only one slot: a later RequestPermission replaces it, so a result arriving afterwards goes
     * to the newer listener. It is not cleared after a result.
     */
    private PermissionListener listener = null;

    /**
     * code: 1 all granted, 2 denied, 0 denied with a rationale to show.
     */
    public interface PermissionListener {
        void onPermissionResult(int code, String[] permissions);
    }

    public interface MessageProcess {
        void doEventPermissionResult(int code, String[] permissions);
    }

    public static PermissionManager Instance() {
        if (instance == null)
            instance = new PermissionManager();

        return instance;
    }

    /**
     * An empty array returns true; the first permission that is not granted returns false at once.
     */
    public boolean CheckPermissions(String[] permissions) {
        Context context = MarsMain.Instance().GetContext();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void RequestPermission(String permission, PermissionListener listener) {
        this.listener = listener;
        Intent intent = new Intent(MarsMain.Instance().GetActivity(), PermissionProxyActivity.class);
        // The permission goes in the "permission" extra, so each request carries one permission.
        intent.putExtra("permission", permission);
        MarsMain.Instance().GetActivity().startActivity(intent);
    }

    public void SendMessageToPermissionManager(int code, String[] permissions) {
        UjLog.LogInfo("[PermissionManager] result " + code);
        // Without a listener the result is only logged.
        if (listener != null)
            listener.onPermissionResult(code, permissions);
    }

    public void DoMessageProcess(String msgId, String[] values) {
        // Without a Callback the message is only logged. Otherwise msgId must parse as an integer:
        // "2" becomes code 2, and a non-numeric id throws NumberFormatException.
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for PermissionManager.Callback doEventPermissionResult");
        else
            Callback.doEventPermissionResult(Integer.parseInt(msgId), values);
    }
}
