/*
 * Describes one user-center menu entry by menuType, giving its icon name, localized title, and for
 * some types whether the related account or verification is bound. enableLinkedStatus is read by
 * UserCenterItemDelegate to decide whether a linked or not-linked end icon is drawn. Only types 0,
 * 9, 10 and 11 have a real link status; every other type reports false.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

public class SingleUserCenterItem {
    public int menuType;
    /**
     * Defaults to false, so the delegate shows the default end icon unless a caller sets this
     * after construction.
     */
    public boolean enableLinkedStatus = false;
    /**
     * Set only by the two-argument constructor; items built with the one-argument constructor
     * leave it null.
     */
    public String sRightMsg;

    public SingleUserCenterItem(int menuType) {
        this.menuType = menuType;
    }

    public SingleUserCenterItem(int menuType, String rightMsg) {
        this.menuType = menuType;
        this.sRightMsg = rightMsg;
    }

    /**
     * Codes 0 to 13 each have their own icon; any other code gets an empty name.
     */
    public String getIconName() {
        switch (menuType) {
            case 0:
                return "butn_25_01";
            case 1:
                return "butn_25_02";
            case 2:
                return "butn_25_04";
            case 3:
                return "butn_25_12";
            case 4:
                return "butn_25_05";
            case 5:
                return "butn_25_09";
            case 6:
                return "butn_25_21";
            case 7:
                return "butn_25_22";
            case 8:
                return "butn_25_06";
            case 9:
                return "butn_25_07";
            case 10:
                return "butn_25_20";
            case 11:
                return "butn_25_24";
            case 12:
                return "butn_25_03";
            case 13:
                return "butn_25_23";
        }

        return "";
    }

    public String getUserCenterLinkedImage() {
        return "butn_25_17";
    }

    public String getUserCenterNotLinkedImage() {
        return "butn_25_19";
    }

    /**
     * Type 0 asks whether any platform is bound. Types 9, 10 and 11 check login state first: when
     * not logged in they read a locally kept status (a stored boolean for phone, the mail
     * verifiers' own status for mail), otherwise they ask the matching platform. For example, type
     * 9 with NOT_LOGIN and no stored "TelephoneVerifyStoreBindStatus" key returns the default
     * false.
     */
    public boolean getLinkStatus() {
        switch (menuType) {
            case 0: {
                return LoginMgr.Instance().IsBindAnyPlatform();
            }
            case 9: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    return LocalStorage.Instance().GetBoolean("TelephoneVerifyStoreBindStatus", false);
                } else
                    return TelephoneVerifyPlatform.Instance().IsBind();
            }
            case 10: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    return MailVerify.Instance().GetBindStatus();
                } else
                    return MailVerifyPlatform.Instance().IsBind();
            }
            case 11: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    return MoJoyMailVerify.Instance().GetBindStatus();
                } else
                    return MoJoyPlatform.Instance().IsBind();
            }
        }

        // Every type other than 0, 9, 10 and 11 reports not linked.
        return false;
    }

    /**
     * Covers the same 0 to 13 range as getIconName, so an item with a valid type has both an icon
     * and a title; out-of-range codes get an empty title.
     */
    public String getMenuTitle() {
        switch (menuType) {
            case 0:
                return UjTools.GetStringResource("title_bind_account");
            case 1:
                return UjTools.GetStringResource("title_acc_profile");
            case 2:
                return UjTools.GetStringResource("title_news");
            case 3:
                return UjTools.GetStringResource("title_fan_page");
            case 4:
                return UjTools.GetStringResource("title_custom_service");
            case 5:
                return UjTools.GetStringResource("title_question_and_answer");
            case 6:
                return UjTools.GetStringResource("privacyPolicy");
            case 7:
                return UjTools.GetStringResource("provisiontext");
            case 8:
                return UjTools.GetStringResource("title_change_pwd");
            case 9:
                return UjTools.GetStringResource("title_phone_vertify");
            case 10:
                return UjTools.GetStringResource("title_email_verify");
            case 11:
                return UjTools.GetStringResource("text_mojoyverify");
            case 12:
                return UjTools.GetStringResource("main_changeaccount");
            case 13:
                return UjTools.GetStringResource("title_delete_acc");
        }

        return "";
    }
}
