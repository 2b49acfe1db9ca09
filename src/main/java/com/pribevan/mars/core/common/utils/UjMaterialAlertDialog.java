/*
 * A singleton fluent wrapper over MaterialAlertDialogBuilder. A create call builds a fresh builder
 * with the title, message, style and listener; button setters chain on it, and show turns it into
 * the dialog kept for dismiss, recreate and showing checks. The style is given by resource name
 * and looked up in the app package. The convenience creators pair a style with confirm or
 * confirm-plus-cancel buttons, and the permission variants use the "PermissionError" string as the
 * title.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;

public class UjMaterialAlertDialog {
    private static UjMaterialAlertDialog instance;

    /**
     * Null until createAlert runs, so every setter and show need a create call first.
     */
    MaterialAlertDialogBuilder builder = null;
    AlertDialog dialog = null;
    /**
     * Each button setter reads this when it is called, so buttons report to the listener of the
     * latest create call.
     */
    AlertDialogEvent listener = null;
    
	public static final String DEFAULT_STYLE = "MarsWidget.Light.Dialog";
    public static final String NOCENTER_STYLE = "MarsWidget.Light.Dialog.NoCenter";
    public static final String DANGER_STYLE = "MarsWidget.Light.Dialog.Danger";

    public interface AlertDialogEvent {
        void onClickEvent(ButtonType bt);
    }

    public enum ButtonType {
        Neutral,
        Negative,
        Positive
    }

    public static UjMaterialAlertDialog getInstance() {
        if (instance == null) {
            instance = new UjMaterialAlertDialog();
        }
        return instance;
    }

    public UjMaterialAlertDialog createAlert(String title, String message, AlertDialogEvent listener) {
        return createAlert(title, message, DEFAULT_STYLE, listener);
    }

    public UjMaterialAlertDialog createAlert(String title, String message, String style, AlertDialogEvent listener) {
        // The style name is resolved to a resource id in the app package at runtime.
        int styleID = MarsMain.Instance().GetContext().getResources().getIdentifier(style, "style", MarsMain.Instance().GetContext().getPackageName());
        this.listener = listener;
        // Each call replaces the builder, dropping the buttons, icon and cancel setting from any
        // earlier chain.
        builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext(), styleID);
        builder.setTitle(title);
        builder.setMessage(message);
        return this;
    }

    public void show() {
        // Creates a new dialog from the current builder on every call and replaces the reference;
        // the activity's system UI visibility flags are copied so fullscreen settings carry over.
        dialog = builder.create();
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows again from the same builder only when a dialog was built and is not showing, so
     * nothing happens before the first show.
     */
    public void recreate() {
        if (dialog != null && !isShowing()) {
            show();
        }
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    public UjMaterialAlertDialog createOnlyConfirmDialog(String title, String message, AlertDialogEvent listener) {
        // Uses a single confirm button with the non-centered style.
        return createAlert(title, message, NOCENTER_STYLE, listener).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
    }

    public UjMaterialAlertDialog createOnlyConfirmPermissionDialog(String message, AlertDialogEvent listener) {
        return createOnlyConfirmDialog(UjTools.GetStringResource("PermissionError"), message, listener);
    }

    public UjMaterialAlertDialog createDefaultDialog(String title, String message, AlertDialogEvent listener) {
        // Confirm is the positive button and cancel is the neutral one, so the listener receives
        // Positive or Neutral.
        return createAlert(title, message, listener)
                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
    }

    public UjMaterialAlertDialog createPermissionDialog(String message, AlertDialogEvent listener) {
        return createDefaultDialog(UjTools.GetStringResource("PermissionError"), message, listener);
    }
    
    public UjMaterialAlertDialog setCancelable(boolean isCancel) {
        builder.setCancelable(isCancel);
        return this;
    }

    public UjMaterialAlertDialog setIcon(Drawable icon) {
        builder.setIcon(icon);
        return this;
    }

    public UjMaterialAlertDialog setPositiveButton(String text) {
        builder.setPositiveButton(text, createClickListener(listener, ButtonType.Positive));
        return this;
    }

    public UjMaterialAlertDialog setNeutralButton(String text) {
        builder.setNeutralButton(text, createClickListener(listener, ButtonType.Neutral));
        return this;
    }

    public UjMaterialAlertDialog setNegativeButton(String text) {
        builder.setNegativeButton(text, createClickListener(listener, ButtonType.Negative));
        return this;
    }

    /**
     * ButtonClickAdapter receives this wrapper, the listener and the button type.
     */
    private DialogInterface.OnClickListener createClickListener(AlertDialogEvent listener, ButtonType bt) {
        return new ButtonClickAdapter(this, listener, bt);
    }
}
