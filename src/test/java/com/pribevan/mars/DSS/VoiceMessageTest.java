/*
 * Robolectric tests of voice messages. setUp starts StandIn on a fresh activity, records the
 * game's events, starts a local voice server on the port of the configured DSS URL, and leaves a
 * recording with known bytes. The tests then drive DSSManager uploads and downloads and compare
 * the reported events and file contents with those bytes.
 */
package com.pribevan.mars.DSS;

import static org.junit.Assert.*;

import android.app.Activity;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.StandIn;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.stub.VoiceServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
    /**
     * Static and started only while still null, so the first setUp binds the port and later tests
     * reuse the same server.
     */
    private static VoiceServer voiceServer;
    private List<String> events;
    /**
     * Known content written as each recording, so the downloaded file can be compared byte for
     * byte.
     */
    private final byte[] voice = "recorded voice".getBytes();

    @Before
    public void setUp() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StandIn.start(game);
        events = StandIn.recordMars();
        if (voiceServer == null)
            voiceServer = new VoiceServer().start(new URL(UjTools.GetStringResource("dss_server_url")).getPort(), "/dss");
        record();
    }

    private void record() throws Exception {
        assertTrue(VoiceRecorder.Instance().StartRecord());
        VoiceRecorder.Instance().StopRecord();
        // What the microphone gave (Robolectric's recorder writes nothing).
        Files.write(new File(VoiceRecorder.Instance().currentVoicePath).toPath(), voice);
    }

    @Test
    public void afterAnUploadBeforeLoginAGuestsVoiceIsUploadedThenDownloadedByItsKeyAndPlayed() throws Exception {
        // With an empty session key this upload fails, as failedUploadReportsItsStatus shows; the
        // guest then logs in through agent protocol 2.
        DSSManager.Instance().SetSessionKey("");
        DSSManager.Instance().UploadVoice(2, "");
        StandIn.await(() -> StandIn.received(events, "doEventVoiceMessageUploadResult"));
        LoginMgr.Instance().SetIsUJLoginUI(false);
        assertTrue(AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 2, new String[0]) >= 0);
        StandIn.await(() -> StandIn.received(events, "doEventLoginSuccess"));
        // Cleared so the next assertion sees only the second upload's event.
        events.clear();

        record(); // the failed upload deleted the recording
        DSSManager.Instance().UploadVoice(2, "");
        StandIn.await(() -> StandIn.received(events, "doEventVoiceMessageUploadResult"));
        String key = DSSManager.Instance().currentDownloadKey;
        // The first argument is 1 for this success, against 0 in the failed case.
        assertEquals("[doEventVoiceMessageUploadResult [1, " + key + "]]", events.toString());

        // Gone from this device: playing it fetches it from the server by its key first.
        File local = new File(game().getExternalFilesDir("DSS"), key.substring(key.lastIndexOf('/') + 1));
        // The local name is the key's part after its last slash, so a key "a/b" gives "b".
        // Deleting that file, which must succeed, forces the fetch from the server.
        assertTrue(local.delete());
        // Robolectric's media player needs registered info for this path, here a 1000 ms duration,
        // before it can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        DSSManager.Instance().DownloadAndPlayFile(key);
        StandIn.await(() -> DSSManager.Instance().player != null && DSSManager.Instance().player.isPlaying());
        assertArrayEquals(voice, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void failedUploadReportsItsStatus() throws Exception {
        DSSManager.Instance().SetSessionKey("");
        DSSManager.Instance().UploadVoice(2, "");
        StandIn.await(() -> StandIn.received(events, "doEventVoiceMessageUploadResult"));
        assertEquals("[doEventVoiceMessageUploadResult [0, 1]]", events.toString());
    }

    private static android.content.Context game() {
        return com.pribevan.mars.core.MarsMain.Instance().GetContext();
    }
}
