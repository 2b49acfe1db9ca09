/*
 * Base of every HTTP request: it holds the target, arguments and outcome flags, and routes results
 * through complete, handleError and handleResponseCodeError, which log, manage the wait overlay
 * and then call the subclass hooks. A request starts silent; showProgress or showMessage clears
 * silent, and only then do the completion and error paths dismiss the overlay.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import java.net.HttpURLConnection;

public abstract class NetRequest {
    public boolean silent;
    public int cmd;
    public String url;
    public String waitText;
    public String[] fallbackUrls;
    // request arguments, set by NetworkRequestManager.sendRequest
    public String[] args;
    // upload / download target: baseUrl + "/" + path, file directory + fileName
    public String path = "";
    public String directory = "";
    public String fileName = "";

    public String responseBody;
    public String tag = "";

    /**
     * The default is replaced by the constructor argument.
     */
    public int requestType = 1002;
    // error message
    public String errorMessage = "";
    public int requestId;
    public int statusCode = -1;
    public boolean timedOut = false;
    public boolean malformedUrl = false;
    public boolean ioError = false;
    public boolean interrupted = false;
    public boolean quiet = false;


    public NetRequest(int requestType)
    {
        // Silent until showProgress or showMessage, so completion leaves the shared overlay alone.
        silent = true;
        this.requestType =  requestType;
    }
    public abstract String getRequestUrl();

    public abstract	void	onComplete();
    public abstract	void	onRequestError(String url);
    public abstract	void	onResponseCodeError(String url, int responseCode);
    public void				onDownloadProcess(HttpURLConnection httpCon) 
    {
        // Subclasses that download override this; the default only warns.
        UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetRequest");
    };
    protected void	onServiceError()
    {
        UjLog.LogWarn("OnServiceError, cmd = " + cmd);
    };


    public String getFallbackUrl(int urlCount, String defaultUrl)
    {
        // A non-empty list must have an entry at urlCount; an empty one yields defaultUrl.
        if(fallbackUrls.length > 0)
            return fallbackUrls[urlCount];

        return defaultUrl;
    }
    public void showProgress(final String message)
    {
        silent = false;
        WaitProgressManager.Instance().ShowProgressWithMessage(message);
    }

    public void showMessage(final String message)
    {
        silent = false;
        WaitProgressManager.Instance().ShowMessage(message);
    }
    public boolean hasError()
    {
        // True when any of the four transport failure flags is set.
        return timedOut || malformedUrl || ioError || interrupted;
    }
    public void complete()
    {
        // Dismissed before onComplete, so an overlay that onComplete shows cancels this pending
        // dismiss through show.
        if(!silent)
            WaitProgressManager.Instance().Dismiss(0);
        onComplete();
    }
    public void handleError(String url)
    {
        // The subclass hook runs before the logging and overlay handling; each set flag logs its
        // own pair of lines.
        onRequestError(url);

        if(timedOut)
        {
            UjLog.LogErr("!!!!! timeOut Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + errorMessage);
        }

        if(malformedUrl)
        {
            UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + errorMessage);
        }

        if(ioError)
        {
            UjLog.LogErr("!!!!! ioException Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + errorMessage);
        }

        if(interrupted)
        {
            UjLog.LogErr("!!!!! interrupted Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + errorMessage);
        }

        if(!silent)
        {
            WaitProgressManager.Instance().Dismiss(0);

            // ShowMessage's show removes the Dismiss(0) above if it has not run yet, so the
            // message stays until Dismiss(3000); a timeout shows suffix (1), otherwise a quiet
            // request shows (2).
            if(timedOut)
            {
                WaitProgressManager.Instance().ShowMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(1)");
                WaitProgressManager.Instance().Dismiss(3000);
            }
            else if(quiet)
            {
                WaitProgressManager.Instance().ShowMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(2)");
                WaitProgressManager.Instance().Dismiss(3000);
            }
        }
    }
    public void handleResponseCodeError(String url, int responseCode)
    {
        UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + cmd +", code = " + responseCode + ", url = " + url);

        // Only 502 adds a toast; every code is logged and reaches onResponseCodeError last.
        if(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY)
        {
            UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + responseCode);
        }

        if(!silent)
        {
            WaitProgressManager.Instance().Dismiss(0);
        }

        onResponseCodeError(url, responseCode);
    }
    public void handleDownloadProcess(HttpURLConnection httpCon)
    {
        onDownloadProcess(httpCon);
    }
}
