/*
 * Maps a numeric platform ID to the drawable names and display name used to show that platform in
 * binding and sign-in lists. The static lookups can be used without an instance, and the instance
 * methods pass platformID to them. Link state is not stored but read from LoginMgr on each call.
 */
package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

public class SinglePlatformItem {
    public int platformID;

    public SinglePlatformItem(int platformID) {
        this.platformID = platformID;
    }

    //Have to set resource icon name
    public static String getPlatformIconName(int platformID) {
        switch (platformID) {
            //google
            case 3:
                return "butn_08_01";
            //twitter
            case 6:
                return "butn_08_04";
            //fb
            case 1:
                return "butn_08_03";
            //Guest
            case 9:
                return "butn_08_06";
            case 21:
                return "butn_08_02";
            case 18:
                return "butn_08_05";
            case 22:
                return "butn_08_08";
            case 23:
                return "butn_08_07";
        }

        return "";
    }

    /**
     * Same ID set as getPlatformIconName; ID 9 maps to a name from another series
     * (butn_07_2_2_font) rather than butn_26.
     */
    public static String getPlatformSignInWithImgName(int platformID) {
        switch (platformID) {
            //google
            case 3:
                return "butn_26_02";
            //twitter
            case 6:
                return "butn_26_04";
            //fb
            case 1:
                return "butn_26_03";
            //Guest
            case 9:
                return "butn_07_2_2_font";
            case 21:
                return "butn_26_05";
            case 18:
                return "butn_26_07";
            case 22:
                return "butn_26_06";
            case 23:
                return "butn_26_01";
        }

        return "";
    }

    /**
     * Unlike the other lookups this never returns an empty string: ID 9 and any unlisted ID get
     * butn_27_01.
     */
    public static String getPlatformSmallIconName(int platformID) {
        switch (platformID) {
            //google
            case 3:
                return "butn_27_02";
            //twitter
            case 6:
                return "butn_27_05";
            //fb
            case 1:
                return "butn_27_04";
            case 21:
                return "butn_27_03";
            case 18:
                return "butn_27_06";
            case 22:
                return "butn_27_08";
            case 23:
                return "butn_27_07";
        }

        return "butn_27_01";
    }

    public String getPlatformIconName() {
        return getPlatformIconName(platformID);
    }

    /**
     * ID 9 returns the literal "Guest" rather than a string resource, so it is not localized. ID
     * 23 has icons but no case here and gets an empty name.
     */
    public String getPlatformName() {
        switch (platformID) {
            //google
            case 3:
                return UjTools.GetStringResource("platform_text_google");
            //twitter
            case 6:
                return UjTools.GetStringResource("platform_text_twitter");
            //fb
            case 1:
                return UjTools.GetStringResource("platform_text_fb");
            case 9:
                return "Guest";
            //phone verify
            case 18:
                return UjTools.GetStringResource("title_phone_vertify");
            case 21:
                return UjTools.GetStringResource("platform_text_gamecenter");
            case 22:
                return UjTools.GetStringResource("platform_text_dmm");
        }

        return "";
    }

    /**
     * The same image for every platform; only isLinked decides whether it or
     * getPlatformNotLinkedImage is shown.
     */
    public String getPlatformLinkedImage() {
        return "butn_25_17";
    }

    public String getPlatformNotLinkedImage() {
        return "butn_25_19";
    }

    public String getPlatformSignInWithImgName() {
        return getPlatformSignInWithImgName(platformID);
    }

    public String getPlatformSmallIconName() {
        return getPlatformSmallIconName(platformID);
    }

    /**
     * Queried live from LoginMgr on each call, so the value can change between binds of the same
     * item.
     */
    public boolean isLinked() {
        return LoginMgr.Instance().IsBindPlatform(platformID);
    }
}
