/*
 * A singleton front for simple alerts. Create records the message, listener and type, then posts a
 * ShowAlertDialogTask to the activity's UI thread, which fills dialog or legacyDialog. Dismiss,
 * recreate and showing checks pick the field by the same API 21 test the task uses, so they see
 * nothing until that task has run.
 */
package com.pribevan.mars.core.common.utils;

import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog
{
    Type type;
    String message;
    Event listener;
    /**
     * These are package-private so ShowAlertDialogTask can store what it built; on a given device
     * only one of them is ever set.
     */
    AlertDialog dialog = null;
    android.app.AlertDialog legacyDialog = null;

    public enum Type
    {
        ConfirmOnly,
        ConfirmWithCancel,
    }

    public interface Event
    {
        void OnConfirm();
        void OnCancel();
    }

    private static UjAlertDialog instance;

    public static UjAlertDialog Instance()
    {
        if (instance == null)
        {
            instance = new UjAlertDialog();
        }
        return instance;
    }

    /**
     * Defaults to confirm and cancel buttons.
     */
    public void Create(final String message, final Event listener)
    {
        Create(message, listener, Type.ConfirmWithCancel);
    }
    
    public void Create(final String message, final Event listener, final Type type)
    {
        this.message = message;
        this.listener = listener;
        this.type = type;

        int style = UjTools.GetAlertDialogStyle();

        MarsMain.Instance().GetActivity().runOnUiThread(new ShowAlertDialogTask(this, style, type, message, listener));
    }

    public void DoDismiss()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        else
        {
            if (legacyDialog != null) {
                legacyDialog.dismiss();
            }
        }
    }

    public void DoRecreate()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Rebuilds from the stored message, listener and type; the new dialog appears only
                // once the posted task runs, so IsShowing can briefly report false.
                Create(message, listener, type);
            }
        }
        else
        {
            if (legacyDialog != null && legacyDialog.isShowing()) {
                legacyDialog.dismiss();
                Create(message, listener, type);
            }
        }
    }

    public boolean IsShowing()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (dialog != null) {
                return dialog.isShowing();
            }
        }
        else
        {
            if (legacyDialog != null) {
                return legacyDialog.isShowing();
            }
        }

        // A dialog that has not been built yet counts as not showing.
        return false;
    }
}
