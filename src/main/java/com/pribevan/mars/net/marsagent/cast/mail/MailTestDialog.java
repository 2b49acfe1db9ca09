/*
 * Shows a test dialog with the server mode, subject and body taken from a mail-content request's
 * JSON response. The constructor keeps the request, and each run reads the response and builds a
 * new dialog on the MarsMain context.
 */
package com.pribevan.mars.net.marsagent.cast.mail;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;

class MailTestDialog implements Runnable
  {
	MailTestDialog(RequestMailContentData requester)
	{
		request = requester;
	}
	
    final RequestMailContentData request;
    
    @Override
    public void run()
    {
      String mode = null;
      String title = null;
      String maintext = null;
      try
      {
    	// Fields are read in order, so a missing mode leaves all three null, and a missing
    	// subtitle leaves title and maintext null even when msg exists.
    	mode = request.response.getString("mode");
        title = request.response.getString("subtitle");
        maintext = request.response.getString("msg");
      }
      catch (JSONException e)
      {
      	UjLog.LogErr(MailTestDialog.class.getSimpleName(), e);
      }
      // The dialog is shown even when some fields are missing; those show as null
      MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
      dialogBuilder.setTitle("MSDK Server Mail TEST");
      dialogBuilder.setMessage("伺服器模式："+mode+"\n信件主旨："+title+"\n\n信件內容："+maintext);
      // A null listener means the button only dismisses the dialog.
      dialogBuilder.setPositiveButton("確認", null);
      dialogBuilder.show();
    }
  }
