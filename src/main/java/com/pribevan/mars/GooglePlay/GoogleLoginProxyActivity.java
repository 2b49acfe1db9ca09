/*
 * Runs one Google sign-in action per launch, chosen by the "action" extra: Login, Logout or
 * RevokeAccess. Login shows a wait spinner and starts the sign-in screen with request code 1. In
 * onActivityResult it copies the account's name, email, id, photo and account type into
 * GooglePlatform, hands an id,name,photo string to LoginMgr and sends a success message.
 * Cancellations and failures show a toast or dialog and then sign out. Logout and RevokeAccess
 * each make their call through a games-options client and finish at once without waiting for the
 * result. The static activity must be set by onCreate before any client is built, and
 * resultHandled tells onDestroy whether the spinner still needs dismissing.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.platform.GooglePlatform;

public class GoogleLoginProxyActivity extends Activity{

    /**
     * Set on each onCreate and used as the context whenever getSignInClient, signOut or
     * revokeAccess builds a client, so those calls need an onCreate to have run first. This class
     * never clears it.
     */
    public static Activity activity = null;

    /**
     * Shared across instances. signOut and revokeAccess swap in a games-options client for their
     * one call and then reset this to null. The next getSignInClient then rebuilds it with the id,
     * email and profile options.
     */
    static  private GoogleSignInClient signInClient = null;

    private GoogleSignInOptions gamesSignInOptions =
            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    /**
     * Set true on every path that finishes the activity after deciding the outcome. onDestroy
     * dismisses the spinner only while this is still false.
     */
    private Boolean resultHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // With no extras, none of the three actions runs.
        Bundle bundleIntent = getIntent().getExtras();

        if(bundleIntent != null) {
            String action = bundleIntent.getString("action");
            // Only these three exact strings start any work. A missing or different action leaves
            // onCreate with nothing to do.
            if(action != null && action.equals("Login")){
                startLogin();
            }
            else if(action != null && action.equals("Logout")) {
                signOut();
            }
            else if(action != null && action.equals("RevokeAccess")){
                revokeAccess();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers closing without any handled result, so the spinner shown by startLogin is not
        // left on screen.
        if(!resultHandled)
            WaitProgress.Instance().DismissProgress();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    static public GoogleSignInClient getSignInClient(){
        // Built lazily with activity as the context, so this needs onCreate to have set activity
        // first.
        if(signInClient == null){

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .build();

            signInClient =
                    GoogleSignIn.getClient(activity, gso);
        }

        return signInClient;
    }

    final void signOut(){
        // Because signInClient is non-null here, getSignInClient on the next line returns this
        // games-options client instead of building the default one.
        signInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // finish follows at once without waiting for the sign-out to complete, so its outcome is
        // handed only to SignOutListener.
        getSignInClient().signOut().addOnCompleteListener(this,
                new SignOutListener(this));

        signInClient = null;
        resultHandled = true;
        this.finish();
    }

    private void startLogin(){
        // The spinner stays up until onActivityResult dismisses it, or until onDestroy does when
        // no result was handled.
        WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
        WaitProgress.Instance().ShowProgress();

        Intent intent = getSignInClient().getSignInIntent();
        // Request code 1 is the only one that onActivityResult handles.
        this.startActivityForResult(intent, 1);
    }

    private void revokeAccess(){
        // Same swap as in signOut: the games-options client is installed so that getSignInClient
        // returns it for the revoke call, and it is cleared again afterwards.
        signInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        getSignInClient().revokeAccess().addOnCompleteListener(this,
                new RevokeAccessListener(this));

        signInClient = null;
        resultHandled = true;
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("[GoogleLoginProxyActivity] requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code skip all handling but still reach the finish at the
        // end.
        if(requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The code is kept as a string because it is sent in messages and shown in dialogs.
            // The cancel and in-progress checks below compare it with the constants' string forms,
            // which matches comparing the ints.
            String statusCode = Integer.toString(result.getStatus().getStatusCode());
            String statusMessage = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
            UjLog.LogInfo("[GoogleLoginProxyActivity] getStatusCode:" + statusCode);

            // Dismissed before any dialog, toast or message, on every branch below.
            WaitProgress.Instance().DismissProgress();

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    // An expired account is signed out instead of reported. signOut already
                    // finishes the activity, hence the return.
                    if (acct.isExpired() == true) {
                        UjLog.LogErr("[GoogleLoginProxyActivity] result isExpired, do signout");
                        signOut();
                        return;
                    } else {
                        // Each value goes to both the plain setter and the Sys setter.
                        GooglePlatform.SetGoogleAccountDisplayName(acct.getDisplayName());
                        GooglePlatform.SetSysGoogleAccountDisplayName(acct.getDisplayName());
                        GooglePlatform.SetGoogleAccountEmail(acct.getEmail());
                        GooglePlatform.SetSysGoogleAccountEmail(acct.getEmail());
                        GooglePlatform.SetGoogleAccountUID(acct.getId());
                        GooglePlatform.SetSysGoogleAccountUID(acct.getId());
                        GooglePlatform.SetGoogleAccountUID(acct.getId());

                        // Photo and account type are set only when present, so a missing one
                        // leaves any earlier stored value in place.
                        if (acct.getPhotoUrl() != null) {
                            GooglePlatform.SetGoogleAccountPhotoUri(acct.getPhotoUrl().toString());
                            GooglePlatform.SetSysGoogleAccountPhotoUri(acct.getPhotoUrl().toString());
                        }
                        if (acct.getAccount() != null) {
                            GooglePlatform.SetGoogleAccountType(acct.getAccount().type);
                            GooglePlatform.SetSysGoogleAccountType(acct.getAccount().type);
                        }
                        // Joins id, name and photo with commas, using an empty photo part when
                        // there is none. For example, id 42 with name N and no photo gives
                        // "42,N,". It is passed with the value 3 before the success message is
                        // sent.
                        String snsAccountResult = acct.getId() + ","
                                + acct.getDisplayName() + ","
                                + (acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "");
                        LoginMgr.Instance().RequestDispatcherSns(3, snsAccountResult);
                        MarsMain.Instance().SendMessage("2",
                                GooglePlatform.GOOGLE_LOGIN_SUCCESS_MSG,
                                new String[]{statusCode, statusMessage});
                    }
                } else
                {
                    // A success without an account shows the certification dialog with the status
                    // code placed between the three string resources. This path does not sign out
                    // and falls through to finish.
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("",
                            UjTools.GetStringResource("CommunityCertification_FrontString") +
                                    " Google " + UjTools.GetStringResource("CommunityCertification_MiddleString") +
                                    statusCode + UjTools.GetStringResource("CommunityCertification_LastString"),
                            new AccountCertificationListener(this, statusCode)).show();
                }
            } else {

                // A cancellation shows a toast and sends the cancel message, then signs out below.
                if (statusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
                {
                    UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                    MarsMain.Instance().SendMessage("2",
                            GooglePlatform.GOOGLE_LOGIN_CANCEL_MSG, new String[]{statusCode, statusMessage});
                }
                else if(statusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS)))
                {
                    // An in-progress result closes the activity without a message, dialog or
                    // sign-out.
                    resultHandled = true;
                    finish();
                    return;
                }
                else {
                    UjLog.LogErr("[GoogleLoginProxyActivity] is not success");

                    // Other failures get the same dialog text, but with ErrorDialogListener
                    // holding both the code and the message. No message is sent from this method.
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("",
                            UjTools.GetStringResource("CommunityCertification_FrontString") +
                                    " Google " + UjTools.GetStringResource("CommunityCertification_MiddleString") +
                                    statusCode + UjTools.GetStringResource("CommunityCertification_LastString"),
                            new ErrorDialogListener(this, statusCode, statusMessage)).show();
                }

                // Reached for cancellation and other failures, after the toast or dialog, to clear
                // any partial sign-in. signOut also finishes the activity.
                signOut();
            }
        }

        // Reached after a success, after a success with no account, after the failure paths, and
        // for other request codes.
        resultHandled = true;
        this.finish();
    }
}
