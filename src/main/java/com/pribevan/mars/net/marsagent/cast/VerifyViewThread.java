/*
 * Runs on its own thread: it shows an authenticating progress message, waits the given delay, and
 * opens the verification view that matches the login action. The mail, MoJoyMailVerify and mobile
 * actions each open their own view. Any other action only shows and then hides the progress.
 */
package com.pribevan.mars.net.marsagent.cast;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

public class VerifyViewThread extends Thread
{
	private long delayMillis = 0;
	private LoginMgr.ActionAfterLogin actionAfterLogin;
	public VerifyViewThread(LoginMgr.ActionAfterLogin action,long delayMillis)
	{
		this.delayMillis = delayMillis;
		this.actionAfterLogin = action;
	}
	@Override
	public void run() {
		super.run();
		WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
		try
		{
			// An interrupt only ends the wait early, and the view switch below still runs.
			Thread.sleep(delayMillis);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		switch (this.actionAfterLogin)
		{
			case ACTION_VERIFY_EMAIL:
			{
				MailVerify.Instance().SwitchToView();
			}
			break;
			case ACTION_MOJOY_VERIFY_EMAIL:
			{
				MoJoyMailVerify.Instance().SwitchToView();	
				WaitProgressManager.Instance().Dismiss(0);
				return;
			}
			case ACTION_VERTIFY_MOBILE:
			{
				TelephoneVerify.Instance().SwitchToView();
			}
			break;
			default:
			break;
		}
		WaitProgressManager.Instance().Dismiss(0);
	}
}
