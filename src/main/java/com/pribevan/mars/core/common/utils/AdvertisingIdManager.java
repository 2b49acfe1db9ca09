/*
 * Keeps the device advertising id in the "mars_aaid" preference, optionally mirrored in SystemData
 * under "SYS_mars_aaid". Construction seeds the preference from SystemData when it is empty and
 * then starts a background fetch. The fetch writes a non-empty id back to the preference, or wipes
 * both stores and drops the singleton when the user has limited ad tracking. getAdvertisingId
 * reads the preference rather than the in-memory field, so it returns the last stored id until a
 * fetch completes.
 */
package com.pribevan.mars.core.common.utils;

import android.Manifest;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPrefs;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemData;

import java.io.IOException;

/**
 * Advertising Id manager
 */
public class AdvertisingIdManager {
    private static AdvertisingIdManager instance;
    /**
     * Storage permissions gate reset and syncSystemAdId; when external storage is disabled the
     * list is empty.
     */
    private static String[] permissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE } : new String[]{};
    private String advertisingId = "";
    /**
     * Stays false until a fetch succeeds without a tracking opt-out, and a failed fetch leaves the
     * earlier value in place.
     */
    private boolean adTrackingEnabled = false;

    /**
     * Builds the instance, and with it a new fetch, on the first call and again after reset or an
     * opt-out has cleared it.
     */
    public static AdvertisingIdManager getInstance() {
        if (instance == null) {
            instance = new AdvertisingIdManager();
        }
        return instance;
    }

    public AdvertisingIdManager() {
        // Only an empty preference is seeded from SystemData, so an id that is already stored is
        // not overwritten here.
        if(MarsPrefs.Instance().getString("mars_aaid", "").equals("")) {
            if (MarsDefine.USE_SYSTEM_DATA && !SystemData.Instance().get("SYS_mars_aaid").equals("")) {
                MarsPrefs.Instance().setStringForever("mars_aaid", SystemData.Instance().get("SYS_mars_aaid"));
            }
        }
        // Also with an id stored, so that the tracking state is known and an opt-out is seen.
        new FetchAdIdTask().execute();
    }
    
    public String getAdvertisingId() {
        return MarsPrefs.Instance().getString("mars_aaid", "");
    }

    /**
     * Nulls the singleton first so the next getInstance builds a fresh manager; without permission
     * the stored ids are kept and no fetch starts.
     */
    public void reset() {
        advertisingId = "";
        instance = null;
        // Permission fail
        if (!PermissionManager.Instance().CheckPermissions(permissions)) return;
        SystemData.Instance().set("SYS_mars_aaid", "");
        MarsPrefs.Instance().setStringForever("mars_aaid", "");
        new FetchAdIdTask().execute();
    }

    public boolean isAdTrackingEnabled() {
        return adTrackingEnabled;
    }

    /**
     * Two-way sync: a non-empty SystemData id that differs from the preference wins over it;
     * otherwise an empty SystemData slot is filled from a non-empty preference. When both are
     * empty or both are equal, nothing changes.
     */
    public void syncSystemAdId() {
        if (!MarsDefine.USE_SYSTEM_DATA) return;
        if (!PermissionManager.Instance().CheckPermissions(permissions)) return;
        if (!SystemData.Instance().get("SYS_mars_aaid").equals("") && !MarsPrefs.Instance().getString("mars_aaid", "").equals(SystemData.Instance().get("SYS_mars_aaid"))) {
            MarsPrefs.Instance().setStringForever("mars_aaid", SystemData.Instance().get("SYS_mars_aaid"));
        }else if (SystemData.Instance().get("SYS_mars_aaid").equals("") && !MarsPrefs.Instance().getString("mars_aaid", "").equals("")) {
            SystemData.Instance().set("SYS_mars_aaid", MarsPrefs.Instance().getString("mars_aaid", ""));
        }
    }

    //Fetches the ad id in the background, since it makes blocking calls, and stores the result in the prefs
    private class FetchAdIdTask extends ExecutorAsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... url) {
            AdvertisingIdClient.Info adInfo = null;

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MarsMain.Instance().GetContext());

                //Check if user has opted out of tracking
                if (adInfo.isLimitAdTrackingEnabled()) {
                    adTrackingEnabled = false;
                    advertisingId = "";
                    // Dropping the singleton makes the next getInstance construct anew and fetch
                    // again.
                    instance = null;
                    // An id stored before the opt-out is dropped too.
                    SystemData.Instance().set("SYS_mars_aaid", "");
                    MarsPrefs.Instance().setStringForever("mars_aaid", "");
                    return "";
                } else {
                    adTrackingEnabled = true;
                }
            } catch (IOException e) {
                // Every failure path returns "", which onPostExecute ignores, so the stored id and
                // the tracking flag stay as they were.
                e.printStackTrace();
                return "";
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                return "";
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return adInfo.getId();
        }

        //This method gets hit when the task completes processing
        @Override
        protected void onPostExecute(String storedAdvertisingId) {
            // An empty result, from a failure or an opt-out, leaves the preference alone; the
            // opt-out path has already cleared it in the background.
            if (storedAdvertisingId.equals("")) return;
            advertisingId = storedAdvertisingId;
            MarsPrefs.Instance().setStringForever("mars_aaid", advertisingId);
        }
    }
}
