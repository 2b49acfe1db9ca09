/*
 * Adapts the platform base for login through Facebook: initialization only logs and reports
 * success, and login returns false until the agent messenger is ready, then hands the caller's
 * strings to the Facebook manager.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.net.AgentMessenger;

public class PribevanByFacebookPlatform extends BasePlatform {
	public PribevanByFacebookPlatform() {
		// 16 is also the value DoLogin passes to FacebookManager.forceLogin, so keep both in step.
		super(16);
	}
	
	@Override
	protected boolean DoInitialize(Object[] params) {		
		UjLog.LogInfo("PribevanByFacebookPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] param) {
		if(AgentMessenger.getInstance().isReady() == false){
			return false;
		}
		
		UjLog.LogInfo("PribevanByFacebookPlatform : do login");
		// The cast throws ClassCastException unless the caller passed an actual String[]; an
		// Object[] that merely holds strings fails.
		String[] loginParams = (String[]) param;
		FacebookManager.getInstance().forceLogin(loginParams, 16);
		
		return true;
	}
}
