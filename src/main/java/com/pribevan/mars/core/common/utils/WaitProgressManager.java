/*
 * Shows a dialog with a spinner and text over the current activity that the back key cannot
 * cancel, from any thread, by posting every change to the main looper's handler. show rebuilds
 * both dialogs when the activity changes, runs the caller's update against the views WaitProgress
 * holds, and shows progressDialog unless one dialog already shows. Dismiss posts dismissTask,
 * optionally delayed, and any later show cancels a pending dismiss, so the newest call wins. host,
 * both dialogs and WaitProgress's view fields are shared state touched only on the main thread.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

/**
 * The wait overlay: a spinner and a message in a dialog over the game and the SDK's frames.
 * Callable from any thread. Two identical dialogs let CheckCurrentProgress bring the overlay
 * back on top after another dialog has been shown.
 */
public class WaitProgressManager {
    private static WaitProgressManager instance = null;

    Activity host = null;
    Dialog progressDialog = null;
    Dialog alternateDialog = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Nothing has been shown yet, so the dialogs do not exist.
            if (host == null)
                return;
            progressDialog.dismiss();
            alternateDialog.dismiss();
        }
    };

    public static WaitProgressManager Instance() {
        if (instance == null)
            instance = new WaitProgressManager();

        return instance;
    }

    public void ShowProgressWithMessage(final String message) {
        show(new Runnable() {
            @Override
            public void run() {
                WaitProgress progress = WaitProgress.Instance();
                progress.spinner.setVisibility(View.VISIBLE);
                progress.textView.setText(message);
            }
        });
    }

    /**
     * The message alone, without the spinner.
     */
    public void ShowMessage(String message) {
        WaitProgress.Instance().SetProgressMessage(message);
        show(new WaitProgressUpdater(WaitProgress.Instance()));
    }

    public void Dismiss(int delayMillis) {
        // Only the latest delay counts: Dismiss(3000) followed by Dismiss(0) closes the overlay at
        // once.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, delayMillis);
    }

    public void CheckCurrentProgress() {
        handler.post(new WaitDialogToggler(this));
    }

    void show(final Runnable update) {
        handler.removeCallbacks(dismissTask);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = MarsMain.Instance().GetActivity();
                // A new activity needs new dialogs; alternateDialog is built first so that
                // progressDialog's views are the ones WaitProgress holds when update runs.
                if (host != activity) {
                    host = activity;
                    alternateDialog = createDialog(activity);
                    progressDialog = createDialog(activity);
                }
                update.run();
                // If either dialog already shows, the update reaches the views of the one that
                // showed last.
                if (!progressDialog.isShowing() && !alternateDialog.isShowing())
                    progressDialog.show();
            }
        });
    }

    /**
     * Each dialog has its own views. The last one created, then whichever shows, holds the views
     * that WaitProgress updates: a dialog that shows takes over the spinner and the message.
     */
    private Dialog createDialog(Activity activity) {
        WaitProgress progress = WaitProgress.Instance();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout overlay = new LinearLayout(activity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setPadding(48, 48, 48, 48);
        // Black at alpha 200 of 255, about 78% opaque.
        overlay.setBackgroundColor(Color.argb(200, 0, 0, 0));
        progress.spinner = new ProgressBar(activity);
        progress.textView = new TextView(activity);
        progress.textView.setTextColor(Color.WHITE);
        progress.overlay = overlay;
        overlay.addView(progress.spinner);
        overlay.addView(progress.textView);
        dialog.setContentView(overlay);
        final View spinner = progress.spinner;
        final TextView textView = progress.textView;
        // Copies the visibility and text of the views held so far into this dialog's own, then
        // makes them the held ones, so the overlay keeps its state when the other dialog takes
        // over.
        dialog.setOnShowListener(shown -> {
            spinner.setVisibility(progress.spinner.getVisibility());
            textView.setText(progress.textView.getText());
            progress.spinner = spinner;
            progress.textView = textView;
            progress.overlay = overlay;
        });
        // A transparent window background leaves only the overlay color.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
