/*
 * Describes one material-style menu row by an integer type code, mapping that code to a start icon
 * name, a localized title and an end icon name. Unknown codes fall through each switch to an empty
 * string, except the end icon, which falls back to the default name. Types 9, 10 and 11 read a
 * phone or mail binding status, from local storage or from the platform depending on login state.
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

public class SingleMaterialItem {
    private final int itemType;
    private final String defaultEndIconName = "butn_25_00";

    private final String placeholderText = "";

    private final String secondaryText = "";

    private boolean showEndIcon = true;

    public SingleMaterialItem(int type) {
        itemType = type;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Types 6, 7 and 11 have no case here, so they get an empty name just like any unlisted code.
     * Types 3, 10 and 13 use names from the butn_25 series, while the others use butn_16.
     */
    public String getStartIconName() {
        switch (itemType) {
            case 0:
                return "butn_16_01";
            case 1:
                return "butn_16_02";
            case 2:
                return "butn_16_04";
            case 3:
                return "butn_25_12";
            case 4:
                return "butn_16_05";
            case 5:
                return "butn_16_09";
            case 8:
                return "butn_16_06";
            case 9:
                return "butn_16_07";
            case 10:
                return "butn_25_20";
            case 13:
                return "butn_25_23";
            case 12:
                return "butn_16_03";
        }

        return "";
    }

    /**
     * Titles are looked up in string resources at call time, so they follow the current locale.
     * Codes 6, 7 and 11 have no title and get an empty string.
     */
    public String getTitleName() {
        switch (itemType) {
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
            case 8:
                return UjTools.GetStringResource("title_change_pwd");
            case 9:
                return UjTools.GetStringResource("title_phone_vertify");
            case 10:
                return UjTools.GetStringResource("title_email_verify");
            case 12:
                return UjTools.GetStringResource("main_changeaccount");
            case 13:
                return UjTools.GetStringResource("title_delete_acc");
        }

        return "";
    }

    /**
     * Types 9, 10 and 11 return an empty name. Every other code, including unknown ones, returns
     * defaultEndIconName, so a caller that gets an empty string can treat the row as one with its
     * own status icon.
     */
    public String isShowEndIconImage() {
        switch (itemType) {
            case 9: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    LocalStorage.Instance().GetBoolean("TelephoneVerifyStoreBindStatus", false);
                } else
                    TelephoneVerifyPlatform.Instance().IsBind();
                return "";
            }
            case 10: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    MailVerify.Instance().GetBindStatus();
                } else
                    MailVerifyPlatform.Instance().IsBind();
                return "";
            }
            case 11: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                    MoJoyMailVerify.Instance().GetBindStatus();
                } else
                    MoJoyPlatform.Instance().IsBind();
                return "";
            }
        }

        return defaultEndIconName;
    }

    /**
     * Only stores the flag in showEndIcon; the end icon name from isShowEndIconImage does not
     * depend on it.
     */
    public void setEndIconImage(boolean showEndIcon) {
        this.showEndIcon = showEndIcon;
    }
}
