/*
 * Reports the outcome of a general Facebook share to MarsMain on channel "4", tagged SHARER_API.
 * Success includes the post id, and cancel sends only the tag. Errors include the exception
 * message, and an authorization error also calls logOut2.
 */
package com.pribevan.mars.facebook;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

class  SharerCallback implements FacebookCallback<Sharer.Result>
{
    final FacebookSharerActivity activity;
    SharerCallback (FacebookSharerActivity activity){
        this.activity=activity;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        UjLog.LogInfo("Sharer onSuccess result: "+result.getPostId());

        // The post id is sent unchanged as the second element, after the API tag.
        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                new String[]{
                        FacebookPlatform.SHARER_API,
                        result.getPostId()
                }
        );

    }

    @Override
    public void onCancel() {
        UjLog.LogInfo("Sharer onCancel");

        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                new String[]{
                        FacebookPlatform.SHARER_API
                }
        );

    }

    @Override
    public void onError(FacebookException exception) {
        UjLog.LogErr(exception.getMessage());

        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                new String[]{
                        FacebookPlatform.SHARER_API,
                        exception.getMessage()
                }
        );

        // Any authorization failure logs the user out, whether or not a token is cached.
        if(exception instanceof FacebookAuthorizationException)
            FacebookManager.getInstance().logOut2();

    }
}
