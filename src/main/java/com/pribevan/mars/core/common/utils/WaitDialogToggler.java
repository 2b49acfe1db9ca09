/*
 * Swaps which of the manager's two wait dialogs is visible, from progressDialog to alternateDialog
 * or back. It does nothing when manager.host is null or when neither dialog is showing.
 */
package com.pribevan.mars.core.common.utils;

class WaitDialogToggler implements Runnable
{
    final WaitProgressManager manager;

    WaitDialogToggler(WaitProgressManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        if(manager.host == null) {
            return;
        }

        // Swap which of the two dialogs is shown
        if(manager.progressDialog.isShowing())
        {
            manager.progressDialog.dismiss();
            manager.alternateDialog.show();
        }
        else if(manager.alternateDialog.isShowing())
        {
            manager.alternateDialog.dismiss();
            manager.progressDialog.show();
        }
    }
}
