/*
 * Shows the player id, nickname and bound platforms, all read from LoginMgr. The constructor fills
 * the texts through onRefresh, then calls onViewsReady so the back button follows the frame stack.
 */
package com.pribevan.mars.view.frame.login;

import android.text.TextUtils;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.FrameViewBase;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Frame 121: the player's id, nickname and bound platforms.
 */
public class AccountProfileFrame extends FrameViewBase {
    public AccountProfileFrame(Object[] args) {
        super("view_account_profile", args);
        setTitle(UjTools.GetStringResource("title_acc_profile"));
        onRefresh(args);
        onViewsReady();
    }

    @Override
    protected void onRefresh(Object[] data) {
        LoginMgr mgr = LoginMgr.Instance();
        Set<String> platforms = new LinkedHashSet<>();
        // Platform types are checked in this fixed order. The LinkedHashSet keeps that order and
        // drops a display name that two types share, so such a name shows once.
        for (int type : new int[]{1, 16, 3, 6, 22, 23})
            if (mgr.IsBindPlatform(type))
                platforms.add(mgr.getPlatformDisplayName(type));
        ((TextView) getView("textPlayerId")).setText(UjTools.GetStringResource("profile_player_id") + mgr.GetPlayerID());
        ((TextView) getView("textNickname")).setText(UjTools.GetStringResource("profile_nickname") + LoginMgr.Nickname);
        ((TextView) getView("textPlatforms")).setText(UjTools.GetStringResource("profile_platforms")
                + (platforms.isEmpty() ? UjTools.GetStringResource("profile_none") : TextUtils.join(", ", platforms)));
    }
}
