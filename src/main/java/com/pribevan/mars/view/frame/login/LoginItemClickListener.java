package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

/**
 * A tap on a row of the login list logs in with that row's platform.
 */
class LoginItemClickListener implements UJRViewAdapterBase.OnItemClickListener {
    final LoginMainFrame frame;

    LoginItemClickListener(LoginMainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void onItemClick(View view, UJRViewHolder holder, int position) {
        SinglePlatformItem item = frame.platformAdapter.getItem(position);
        frame.loginByPlatform(item.platformID);
    }
}
