/*
 * Records microphone audio into a new AMR narrow-band file in the app's external "Voice"
 * directory. StartRecord sets currentVoicePath and begins recording; StopRecord ends the recording
 * and frees the recorder.
 */
package com.pribevan.mars.recordofvoice;

import android.media.MediaRecorder;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.IOException;

/**
 * Records the player's voice from the microphone (needs RECORD_AUDIO) into an AMR file;
 * currentVoicePath names the last recording, which DSSManager uploads.
 */
public class VoiceRecorder {
    private static VoiceRecorder instance = null;

    public String currentVoicePath = "";
    private MediaRecorder recorder = null;

    public static VoiceRecorder Instance() {
        if (instance == null)
            instance = new VoiceRecorder();

        return instance;
    }

    public boolean StartRecord() {
        File dir = MarsMain.Instance().GetContext().getExternalFilesDir("Voice");
        // The millisecond timestamp gives each recording its own file. The path is set even when
        // the recording then fails.
        currentVoicePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(currentVoicePath);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            UjLog.LogErr("[VoiceRecorder] cannot record", e);
            // Releasing and clearing the recorder makes a later StopRecord do nothing.
            recorder.release();
            recorder = null;
            return false;
        }
    }

    public void StopRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid audio has been captured yet; the recorder is still
            // released below.
            UjLog.LogErr("[VoiceRecorder] recording too short", e);
        }
        recorder.release();
        recorder = null;
    }
}
