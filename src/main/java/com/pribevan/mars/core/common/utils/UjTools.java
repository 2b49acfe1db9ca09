/*
 * Static helpers that resolve resources by name, choose and apply the SDK language, read
 * language-aware server settings, and wrap toasts, HMAC hashing and screenshot launching. Most
 * helpers take their Context or Activity from MarsMain, so Init must have run. The SDK language is
 * an index into LANGUAGE_CODES, cached in sdkLanguage after the first read and saved in MarsPrefs
 * under "SDK_LANGUAGE". It sets both the locale applied to resources and the suffix used to look
 * up settings.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPrefs;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UjTools {
    /** SDK languages, by index: the codes sent to the server. */
    private static final String[] LANGUAGE_CODES = {"zh-TW", "en", "ja", "ko", "zh-CN"};

    /**
     * -1 means not yet resolved. GetSDKLanguage fills it from the saved pref or the device locale,
     * and SetSDKLanguage overwrites it.
     */
    private static int sdkLanguage = -1;

    public static int GetResourceId(String type, String name) {
        Context context = MarsMain.Instance().GetContext();
        // Returns 0 when the app package has no resource of that type and name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A string resource by name; the name itself when there is none.
     */
    public static String GetStringResource(String name) {
        int id = GetResourceId("string", name);
        if (id == 0) {
            UjLog.LogWarn("[UjTools] no string resource " + name);
            return name;
        }
        return MarsMain.Instance().GetContext().getString(id);
    }

    public static Drawable GetImageResource(String name) {
        return ContextCompat.getDrawable(MarsMain.Instance().GetContext(), GetResourceId("drawable", name));
    }

    /**
     * A setting from the game server (protocol 0): its SDK-language variant ("UserRule_en"), else
     * the plain one, else the built-in string resource.
     */
    public static String GetMarsSettingWithSDKLanguage(String key) {
        // Key "UserRule" with language 2 reads "UserRule_ja" first, then "UserRule", then the
        // string resource named "UserRule". An empty stored value counts as missing at both steps.
        String value = MarsPrefs.Instance().getString(key + "_" + LanguageCodeConverter(GetSDKLanguage()), "");
        if (value.equals(""))
            value = MarsPrefs.Instance().getString(key, "");
        return value.equals("") ? GetStringResource(key) : value;
    }

    public static int GetAlertDialogStyle() {
        // Resolved by name at runtime; 0 if the app has no such style.
        return GetResourceId("style", "MarsWidget.Light.Dialog");
    }

    public static String GetApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Shows a toast from any thread.
     */
    public static void SafeToast(final String message) {
        final Activity activity = MarsMain.Instance().GetActivity();
        // Toast must be created on a looper thread, so the toast is built inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int GetSDKLanguage() {
        if (sdkLanguage < 0) {
            // A saved negative value falls through to the device locale, and a non-numeric saved
            // value makes parseInt throw.
            sdkLanguage = Integer.parseInt(MarsPrefs.Instance().getString("SDK_LANGUAGE", "-1"));
            if (sdkLanguage < 0)
                sdkLanguage = LanguageFromLocale(Locale.getDefault());
        }
        return sdkLanguage;
    }

    /**
     * Applies the language to the SDK's resources; save keeps it for the next start.
     */
    public static void SetSDKLanguage(int language, boolean save) {
        // The cache changes even when save is false, so the language holds for this process. After
        // a restart it returns to the saved value or the locale.
        sdkLanguage = language;
        if (save)
            MarsPrefs.Instance().setStringForever("SDK_LANGUAGE", Integer.toString(language));
        Resources resources = MarsMain.Instance().GetContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        // Language 4 gives the tag "zh-CN"; an out-of-range index gives "en".
        config.setLocale(Locale.forLanguageTag(LanguageCodeConverter(language)));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static String LanguageCodeConverter(int language) {
        // Any index outside 0 to 4, e.g. -1 or 7, maps to "en".
        if (language < 0 || language >= LANGUAGE_CODES.length)
            return LANGUAGE_CODES[1];
        return LANGUAGE_CODES[language];
    }

    private static int LanguageFromLocale(Locale locale) {
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            // Prefix match on the language alone: a device with "zh" matches index 0 ("zh-TW")
            // first, "ja" gives 2, and an unmatched "fr" gives 1.
            if (LANGUAGE_CODES[i].startsWith(locale.getLanguage()))
                return i;
        }
        return 1;
    }

    public static int getOrientation() {
        return MarsMain.Instance().GetContext().getResources().getConfiguration().orientation;
    }

    public static long GetSystemSeconds() {
        // Integer division truncates to whole seconds.
        return System.currentTimeMillis() / 1000L;
    }

    public static boolean IsGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean IsEmailAddress(String address) {
        // null is rejected before the matcher is built.
        return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }

    /**
     * The keyed hash of data as lower-case hex, e.g. Hash_Hmac("HmacSHA256", body, secret).
     */
    public static String Hash_Hmac(String algorithm, String data, String key) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // Key and data are encoded as UTF-8. An unknown algorithm or unusable key lands in the
            // catch.
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
            byte[] hash = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            UjLog.LogErr("[UjTools] Hash_Hmac", e);
            // "" signals failure, so callers must check for it.
            return "";
        }
    }

    /**
     * The phone area codes offered for verification (string array "AreaCodeList").
     */
    public static String[] GetAreaCodeList() {
        // A missing array resolves to id 0, and getStringArray then throws
        // Resources.NotFoundException.
        return MarsMain.Instance().GetContext().getResources().getStringArray(GetResourceId("array", "AreaCodeList"));
    }

    /**
     * Captures the whole screen (the SDK's dialogs included) after the player's consent. An empty
     * fileName takes a time-stamped name; appPrivate keeps the image in the app's Pictures folder
     * instead of the gallery.
     */
    public static void Screenshot(String fileName, boolean appPrivate) {
        Activity activity = MarsMain.Instance().GetActivity();
        // The capture itself runs in ProjectionProxyActivity; this only passes fileName and
        // appPrivate as extras.
        android.content.Intent intent = new android.content.Intent(activity, com.pribevan.mars.common.ProjectionProxyActivity.class);
        intent.putExtra("fileName", fileName);
        intent.putExtra("appPrivate", appPrivate);
        activity.startActivity(intent);
    }
}
