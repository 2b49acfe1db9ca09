package com.pribevan.mars.core.common.cast;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * The addresses of the privacy policy and the terms of service, from the SDK settings.
 */
public class PolicyTextProvider {
    private static PolicyTextProvider instance = null;

    public static PolicyTextProvider Instance() {
        if (instance == null)
            instance = new PolicyTextProvider();
        return instance;
    }

    /** @param language an SDK language; the setting follows the SDK language */
    public String getPrivacyPolicy(int language) {
        return UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy");
    }

    public String getProvisionText(int language) {
        return UjTools.GetMarsSettingWithSDKLanguage("UserRule");
    }
}
