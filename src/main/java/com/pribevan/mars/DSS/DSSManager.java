package com.pribevan.mars.DSS;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkRequestManager;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The voice store (DSS): uploads the recorded voice to the voice server (URL setting
 * "dss_server_url"), keeps the voices it has by download key in externalFilesDir("DSS"), and
 * downloads and plays a voice by its key.
 */
public class DSSManager {
    private static DSSManager instance = null;

    static final int CMD_UPLOAD_VOICE = 1;
    static final int CMD_DOWNLOAD_VOICE = 2;

    public String currentDownloadKey = "";
    private String sessionKey = "";
    private byte[] buffer = new byte[0];
    private byte[] buffer2 = new byte[0];
    // Keys whose voice file is on this device.
    private final Set<String> downloadedKeys = Collections.synchronizedSet(new HashSet<String>());
    private NetworkRequestManager agent = null;
    MediaPlayer player = null;

    public static DSSManager Instance() {
        if (instance == null)
            instance = new DSSManager();

        return instance;
    }

    public String GetSessionKey() {
        return sessionKey;
    }

    /**
     * Given by the game server at login (reply key "5"); every upload carries it.
     */
    public void SetSessionKey(String key) {
        sessionKey = key;
    }

    public byte[] GetBuffer() {
        return buffer;
    }

    public byte[] GetBuffer2() {
        return buffer2;
    }

    public void CopyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                out.write(chunk, 0, n);
        }
    }

    public void WriteDownloadKeyToKeyMap(String key) {
        downloadedKeys.add(key);
    }

    private NetworkRequestManager agent() {
        if (agent == null)
            agent = new DSSNetworkAgent(UjTools.GetStringResource("dss_server_url"));
        return agent;
    }

    /**
     * Uploads VoiceRecorder's last recording. type 2 reports as a voice message, 1 as a personal
     * voice (id is then handed back with the result). Returns the request id, or -1.
     */
    public int UploadVoice(int type, String id) {
        try (InputStream in = new FileInputStream(VoiceRecorder.Instance().currentVoicePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1)
                out.write(chunk, 0, n);
            buffer = out.toByteArray();
        } catch (IOException e) {
            UjLog.LogErr("[DSSManager] no voice to upload", e);
            return -1;
        }
        return agent().sendRequest(CMD_UPLOAD_VOICE, new String[]{"upload", type + "_" + id});
    }

    /**
     * Plays the voice of this key, downloading it first when it is not on this device.
     */
    public void DownloadAndPlayFile(String key) {
        File file = new File(MarsMain.Instance().GetContext().getExternalFilesDir("DSS"), key.substring(key.lastIndexOf("/") + 1));
        if (!downloadedKeys.contains(key) || !file.isFile()) {
            agent().sendRequest(CMD_DOWNLOAD_VOICE, new String[]{key});
            return;
        }
        try {
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            UjLog.LogErr("[DSSManager] cannot play " + file, e);
        }
    }
}
