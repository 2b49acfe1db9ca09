/*
 * Requests Android runtime permissions on behalf of other code and reports the outcome. onCreate
 * reads the names from the intent extras and asks for them with request code 1.
 * onRequestPermissionsResult sorts each name into granted, denied-without-rationale or rationale
 * lists. It reports to both PermissionManager and MarsMain, then closes.
 * PermissionManager.PERMISSION_REQUEST_STATUS is set to 2 while this activity exists and reset to
 * 0 in onDestroy.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionProxyActivity extends Activity {

    ArrayList<String> grantedPermissions;
    ArrayList<String> rationalePermissions;
    ArrayList<String> deniedPermissions;

    boolean isNative = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UjLog.LogInfo("[PermissionProxyActivity] onActivityResult");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 2 from creation until onDestroy sets it back to 0, and this holds even when
        // onCreate finishes the activity at once.
        PermissionManager.PERMISSION_REQUEST_STATUS = 2;
        // A single "permission" takes precedence over the "permissions" array. With neither there
        // is nothing to ask, so the activity closes.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if(extras.containsKey("permission")) {
            String perm = extras.getString("permission");
            ActivityCompat.requestPermissions(this, new String[] {perm}, 1);
        }
        else if(extras.containsKey("permissions")) {
            String[] perms = extras.getStringArray("permissions");
            if(perms == null) {
                UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
                finish();
            } else
                ActivityCompat.requestPermissions(this, perms, 1);
        } else {
            finish();
        }
        // Read even after finish() above, because finish does not end onCreate early.
        if(extras.containsKey("IsNative")) {
            isNative = extras.getBoolean("IsNative");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.PERMISSION_REQUEST_STATUS = 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:"+Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));

        // The lists are rebuilt on each callback, so an earlier result never leaks into this
        // report.
        this.grantedPermissions = new ArrayList<String>();
        this.deniedPermissions = new ArrayList<String>();
        this.rationalePermissions = new ArrayList<String>();

        String[] _sPermission;
        // Other request codes send no report, but the activity still finishes below.
        if (requestCode == 1) {
            for (int i = 0 ; i < permissions.length ; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // grantResults[i] == 0;
                    UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :" + permission);

                    this.grantedPermissions.add(permission);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // grantResults[i] == -1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            this.deniedPermissions.add(permission);
                        } else {
                            this.rationalePermissions.add(permission);
                        }
                    }
                }
            }
            // Reports code 1 only when every entry was granted. An empty permissions array, as on
            // an interrupted request, gives 0 == 0 and sends code 1 with an empty array.
            if(this.grantedPermissions.size() == permissions.length) {
                _sPermission = new String[this.grantedPermissions.size()];
                for (int i = 0; i < this.grantedPermissions.size(); i++) {
                    _sPermission[i] = this.grantedPermissions.get(i);
                }
                PermissionManager.Instance().SendMessageToPermissionManager(1, _sPermission);
                MarsMain.Instance().SendMessage("0", "1", _sPermission);
            }
            else{
                // Otherwise the denied and rationale groups are sent separately, denied with code
                // 2 and then rationale with code 0. Granted names are not reported in this case.
                // For example, A granted, B rationale and C denied sends code 2 with [C], then
                // code 0 with [B].
                if (this.deniedPermissions.size() > 0) {
                    _sPermission = new String[this.deniedPermissions.size()];
                    for (int i = 0; i < this.deniedPermissions.size(); i++) {
                        _sPermission[i] = this.deniedPermissions.get(i);
                    }
                    PermissionManager.Instance().SendMessageToPermissionManager(2, _sPermission);
                    MarsMain.Instance().SendMessage("0", "2", _sPermission);
                }

                if (this.rationalePermissions.size() > 0) {
                    _sPermission = new String[this.rationalePermissions.size()];
                    for (int i = 0; i < this.rationalePermissions.size(); i++) {
                        _sPermission[i] = this.rationalePermissions.get(i);
                    }
                    PermissionManager.Instance().SendMessageToPermissionManager(0, _sPermission);
                    MarsMain.Instance().SendMessage("0", "0", _sPermission);
                }
            }
        }

        finish();
    }
}
