/*
 * Reports the outcome of a Facebook photo share to MarsMain on channel "4", tagged SHAREPHOTO_API.
 * Success includes the post id, and an error includes its message. An authorization error also
 * calls logOut2.
 */
package com.pribevan.mars.facebook;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.FacebookPlatform;

class SharePhotoCallback implements FacebookCallback<Sharer.Result>
{
    final FacebookSharePhotoActivity activity;
    SharePhotoCallback (FacebookSharePhotoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        // The post id is logged and sent as is, so it reaches the message unchanged even when the
        // SDK does not supply one.
        UjLog.LogInfo("[SharePhoto onSuccess] result: "+result.getPostId());

        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                new String[]{
                        FacebookPlatform.SHAREPHOTO_API,
                        result.getPostId()
                }
        );

    }

    @Override
    public void onCancel() {
        UjLog.LogInfo("[SharePhoto onCancel]");

        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
                new String[]{
                        FacebookPlatform.SHAREPHOTO_API
                }
        );

    }

    @Override
    public void onError(FacebookException error) {
        UjLog.LogErr("[SharePhoto onError] "+error.getMessage());

        MarsMain.Instance().SendMessage(
                "4",
                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                new String[]{
                        FacebookPlatform.SHAREPHOTO_API,
                        error.getMessage()
                }
        );

        // Unlike the permission callback, this does not check for a current token first; any
        // authorization error triggers the logout.
        if(error instanceof FacebookAuthorizationException )
            FacebookManager.getInstance().logOut2();

    }
}
