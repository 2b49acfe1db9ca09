/*
 * Handles the reply to a voice-recording upload request built on WebApiRequest. getRequestUrl
 * copies the upload path and a wait text out of args. When the request completes, onUploadReply
 * parses the JSON reply and branches on its status. On failure it deletes the local recording. On
 * success it stores the returned download key in DSSManager and moves the recording into the app's
 * "DSS" folder. Either way it reports the outcome to MarsMain with a message chosen by the type
 * number at the front of the wait text, and it shows a toast.
 */
package com.pribevan.mars.net.handler.voice;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.WebApiRequest;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadHandler extends WebApiRequest {

    /**
     * Field in the reply body that carries the download key on success.
     */
    private static String downloadKeyName = "downloadKey";

    public VoiceUploadHandler(int requestType){
        super(requestType);
    }

    private void deleteVoiceFile(){
        File voiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
        voiceFile.delete();
    }

    private void copyVoiceToDss(String downloadHashKey){
        try
        {
            File voiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
            File dssFile = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
            // The file is named after the key's last "/" segment; for example, "a/b/c.amr" becomes
            // "c.amr", and a key with no "/" is used whole.
            String[] keySplit = downloadHashKey.split("/");
            String destName = keySplit[keySplit.length - 1];
            File destDssFile = new File(dssFile, destName);
            DSSManager.Instance().CopyFile(voiceFile, destDssFile);
            // Runs only if the copy did not throw; on IOException the recording stays where it was
            // and nothing is reported.
            voiceFile.delete();
        } catch (IOException e) {

        }
    }

    @Override
    public String getRequestUrl() {
        UjLog.LogInfo("VoiceUploadHandler arg [0] = " + args[0]);
        UjLog.LogInfo("VoiceUploadHandler arg [1] = " + args[1]);
        // args[0] is the upload path on the voice server and args[1] the waitText that
        // onUploadReply parses.
        path = args[0];
        waitText = args[1];
        return "";
    }

    @Override
    public void onRequestError(String url) {

    }

    @Override
    public void onResponseCodeError(String s, int i) {

    }

    @Override
    public void onComplete() {
        UjLog.LogInfo("Record Upload Reply => " + responseBody);
        onUploadReply(responseBody);
    }

    public void onUploadReply(String reply)
    {
        try {
            // Expected shape: {"SVRCB":{"0":{"status":"...","downloadKey":"..."}}}; a missing
            // level throws JSONException and nothing is sent.
            JSONObject root = new JSONObject(reply);
            JSONObject cb = root.getJSONObject("SVRCB");
            JSONObject body = cb.getJSONObject("0");
            // For example, wait text "1_abc" gives type 1, and "abc" is forwarded on a personal
            // upload success; types other than 1 and 2 send no message but still delete or copy
            // the file and toast.
            String[] waitValues = waitText.split("_");
            int type = Integer.parseInt(waitValues[0]);

            int status = Integer.parseInt(body.getString("status"));
            // A failure result starts with "0" followed by the server status; a success result
            // starts with "1".
            if (status != 0){
                if(type == 2){
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[] {"0", body.getString("status")});
                }else if(type == 1){
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] {"0", body.getString("status")});
                }
                deleteVoiceFile();
                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + body.getString("status"));
            }
            else
            {
                String downloadHashKey = body.getString(downloadKeyName);
                // The key is stored, the file is copied and the key is written to the key map
                // before the success message is sent.
                DSSManager.Instance().currentDownloadKey = downloadHashKey;
                UjLog.LogInfo("Print DownloadKey => " + downloadHashKey);
                copyVoiceToDss(downloadHashKey);
                DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadHashKey);
                if(type == 2){
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[] {"1", downloadHashKey});
                }else if(type == 1){
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] {"1", waitValues[1], downloadHashKey});
                }

                UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));

            }
        }catch(JSONException e){
            UjLog.LogErr(VoiceUploadHandler.class.getSimpleName(), e);
        }
    }
}
