package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase {
    public boolean silent;
    public int cmd;
    public String url;
    public String waitText;
    public String[] fallbackUrls;

    public String hintText;
    public String tag = "";

    public int resultCode = 1002;
    // error message
    public String exceptionText = "";
    public int byteCount;
    public int retryCount = -1;
    public boolean timeout = false;
    public boolean malformedUrl = false;
    public boolean ioError = false;
    public boolean interrupted = false;
    public boolean timeoutAlt = false;


    public NetTaskHandlerBase(int resultCode)
    {
        silent = true;
        this.resultCode =  resultCode;
    }
    public abstract String getRequestUrl();

    public abstract	void	onComplete();
    public abstract	void	onResponse(String result);
    public abstract	void	onResponseCodeError(String url, int responseCode);
    public void				onDownloadProcess(HttpURLConnection httpCon) 
    {
        UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
    };
    protected void	onServiceError()
    {
        UjLog.LogWarn("OnServiceError, cmd = " + cmd);
    };


    public String getFallbackUrl(int urlCount, String defaultUrl)
    {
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
        return timeout || malformedUrl || ioError || interrupted;
    }
    public void complete()
    {
        if(!silent)
            WaitProgressManager.Instance().Dismiss(0);
        onComplete();
    }
    public void handleError(String result)
    {
        onResponse(result);

        if(timeout)
        {
            UjLog.LogErr("!!!!! timeOut Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exceptionText);
        }

        if(malformedUrl)
        {
            UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exceptionText);
        }

        if(ioError)
        {
            UjLog.LogErr("!!!!! ioException Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exceptionText);
        }

        if(interrupted)
        {
            UjLog.LogErr("!!!!! interrupted Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exceptionText);
        }

        if(!silent)
        {
            WaitProgressManager.Instance().Dismiss(0);

            if(timeout)
            {
                WaitProgressManager.Instance().ShowMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(1)");
                WaitProgressManager.Instance().Dismiss(3000);
            }
            else if(timeoutAlt)
            {
                WaitProgressManager.Instance().ShowMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(2)");
                WaitProgressManager.Instance().Dismiss(3000);
            }
        }
    }
    public void handleResponseCodeError(String url, int responseCode)
    {
        UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + cmd +", code = " + responseCode + ", url = " + url);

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
