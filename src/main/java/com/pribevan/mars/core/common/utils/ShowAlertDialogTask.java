/*
 * Builds and shows the alert for UjAlertDialog on the UI thread. From API 21 it creates an
 * AppCompat dialog stored in owner.dialog, and before that a framework dialog stored in
 * owner.legacyDialog, so the owner's dismiss and showing checks can reach it. Both branches set
 * the same buttons, cancel handling, title and icon, and copy the activity's system UI visibility
 * onto the dialog.
 */
package com.pribevan.mars.core.common.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.MarsMain;

class ShowAlertDialogTask implements Runnable
{
    /**
     * A snapshot taken when UjAlertDialog.Create ran, so later changes to the owner's fields do
     * not alter this dialog's text or buttons.
     */
    final UjAlertDialog owner;
    final String message;
    final UjAlertDialog.Event listener;
    final UjAlertDialog.Type type;
    final int style;

    ShowAlertDialogTask(UjAlertDialog owner, int style, UjAlertDialog.Type type, String message, UjAlertDialog.Event listener)
    {
        this.owner = owner;
        this.style = style;
        this.type = type;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MarsMain.Instance().GetActivity(), style);

            // ConfirmOnly gets a single confirm button, and ConfirmWithCancel adds a cancel button
            // wired to CancelListener. Any other type value, such as null, sets neither the
            // message nor any buttons.
            if (type == UjAlertDialog.Type.ConfirmOnly) {
                builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new ConfirmListener(this));
            } else if (type == UjAlertDialog.Type.ConfirmWithCancel) {
                builder.setMessage(message)
                        .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new ConfirmListener(this))
                        .setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new CancelListener(this));
            }
            // Because the dialog is cancelable, a back press cancels it through CancelListener, so
            // the listener can hear a cancel even in ConfirmOnly mode.
            builder.setCancelable(true);
            builder.setOnCancelListener(new CancelListener(this));

            // A missing package stops at the icon, so the title may be set without an icon; the
            // dialog is still created and shown afterwards.
            try {
                builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
                builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            owner.dialog = builder.create();
            // Copying the activity's system UI visibility flags keeps its fullscreen or immersive
            // settings while the dialog is up.
            owner.dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
            // This is set before show so the dialog window does not take input focus from the
            // activity window.
            owner.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the dialog window may extend into display cutout areas on the short
                // edges.
                owner.dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            owner.dialog.show();

        } else {
            // Before Lollipop
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MarsMain.Instance().GetActivity(), style);

            if (type == UjAlertDialog.Type.ConfirmOnly) {
                builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new ConfirmListener(this));
            } else if (type == UjAlertDialog.Type.ConfirmWithCancel) {
                builder.setMessage(message)
                        .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new ConfirmListener(this))
                        .setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new CancelListener(this));
            }
            builder.setCancelable(true);
            builder.setOnCancelListener(new CancelListener(this));

            try {
                builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
                builder.setIcon(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
                UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The legacy branch repeats the same steps without the cutout setting.
            owner.legacyDialog = builder.create();
            owner.legacyDialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
            owner.legacyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            owner.legacyDialog.show();
        }
    }
}
