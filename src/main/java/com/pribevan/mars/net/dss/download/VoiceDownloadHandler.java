package com.pribevan.mars.net.dss.download;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.WebApiRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Voice download http response handler.
 */
public class VoiceDownloadHandler extends WebApiRequest {

    public VoiceDownloadHandler(int requestType)
    {
        super(requestType);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public String getRequestUrl() {
        UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + args[0]);
        // dssKey is stored here because onDownloadProcess reads it as the file-name fallback and
        // as the key handed to DSSManager, so this must run before the download is processed. The
        // key is the file's path on the voice server.
        dssKey = args[0];
        path = dssKey;
        return null;
    }

    @Override
    public void onRequestError(String url) {

    }

    @Override
    public void onResponseCodeError(String errMsg, int responseCode) {
        UjTools.SafeToast(UjTools.GetStringResource("DSSDownloadFail") + " : " + responseCode);
    }

    @Override
    public void onDownloadProcess(HttpURLConnection connection) {
        try {
            String disposition = connection.getHeaderField("Content-Disposition");
            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    // Skips the 9 characters of "filename=" plus the opening quote and drops the
                    // last character. For example, attachment; filename="v1.amr" gives v1.amr.
                    // When "filename=" is missing or starts the header, waitText keeps its
                    // previous value.
                    waitText = disposition.substring(index + 10, disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                waitText = dssKey.substring(dssKey.lastIndexOf("/") + 1, dssKey.length());
            }

            // opens input stream from the HTTP connection
            InputStream inputStream = connection.getInputStream();

            // opens an output stream to save into file
            File outputDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
            File outputFile = new File(outputDir, waitText);
            // getExternalFilesDir can return null. The new File(null, name) above then resolves
            // against the working directory, so the base used for the check falls back to that
            // same directory.
            File baseDir = (outputDir != null) ? outputDir : new File("");
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as DSS2/x from passing the prefix test
            // for DSS.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // Canonical paths resolve names like ../x before comparing, so a file name from the
            // header cannot land outside the base directory.
            if (!outputFile.getCanonicalPath().startsWith(basePath)) {
                // The input stream is closed here because the catch below does not close it.
                inputStream.close();
                throw new IOException("Invalid download file name: " + waitText);
            }

            UjLog.LogInfo("File download path => " + outputFile.toString());

            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                int bufferSize = 1024 * 1024;
                byte[] buffer = new byte[bufferSize]; // 1 MB buffer
                int bytesRead = -1;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                inputStream.close();
            }
            //two step play
            DSSManager.Instance().WriteDownloadKeyToKeyMap(dssKey);
            DSSManager.Instance().DownloadAndPlayFile(dssKey);
        } catch (IOException e) {
            e.printStackTrace();
            UjTools.SafeToast(UjTools.GetStringResource("DSSDownloadFail"));
        }
    }
}
