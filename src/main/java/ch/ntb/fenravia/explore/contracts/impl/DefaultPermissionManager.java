/*
 * Maps Android runtime permission names to FenraviaPermission groups through a fixed table built
 * in the constructor, then uses that table in three flows. updateAllPermissions checks one member
 * of each group and stores the result as a flag in AppState. requestPermissions turns the
 * requested names into a bit mask of group indexes and passes it to Android as the request code.
 * transformRequestCodeToPermissions turns such a code back into groups. Requests and rationale
 * checks use the current activity from AppContext, and grant checks use its Android context.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.util.SimpleBitSet64;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.AppState.FenraviaPermission;
import ch.ntb.fenravia.explore.contracts.IPermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps Android runtime permissions to FenraviaPermission groups and encodes a group set as a bit
 * mask, which is used as the Android request code.
 */
public class DefaultPermissionManager implements IPermissionManager {


    /**
     * Several Android names share one group; the table is filled once in the constructor and is
     * never changed afterwards.
     */
    private HashMap<String, FenraviaPermission> permissionHashMap = new HashMap<String, FenraviaPermission>();

    public DefaultPermissionManager() {
        permissionHashMap.put(Manifest.permission.WRITE_CALENDAR, FenraviaPermission.CALENDAR);
        permissionHashMap.put(Manifest.permission.READ_CALENDAR, FenraviaPermission.CALENDAR);
        permissionHashMap.put(Manifest.permission.CAMERA, FenraviaPermission.CAMERA);
        permissionHashMap.put(Manifest.permission.READ_CONTACTS, FenraviaPermission.CONTACTS);
        permissionHashMap.put(Manifest.permission.WRITE_CONTACTS, FenraviaPermission.CONTACTS);
        permissionHashMap.put(Manifest.permission.GET_ACCOUNTS, FenraviaPermission.CONTACTS);
        permissionHashMap.put(Manifest.permission.ACCESS_FINE_LOCATION, FenraviaPermission.LOCATION);
        permissionHashMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, FenraviaPermission.LOCATION);
        permissionHashMap.put(Manifest.permission.RECORD_AUDIO, FenraviaPermission.MICROPHONE);

        permissionHashMap.put(Manifest.permission.READ_PHONE_STATE, FenraviaPermission.PHONE);
        permissionHashMap.put(Manifest.permission.CALL_PHONE, FenraviaPermission.PHONE);
        permissionHashMap.put(Manifest.permission.READ_CALL_LOG, FenraviaPermission.PHONE);
        permissionHashMap.put(Manifest.permission.WRITE_CALL_LOG, FenraviaPermission.PHONE);
        permissionHashMap.put(Manifest.permission.ADD_VOICEMAIL, FenraviaPermission.PHONE);
        permissionHashMap.put(Manifest.permission.USE_SIP, FenraviaPermission.PHONE);
        permissionHashMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, FenraviaPermission.PHONE);
        permissionHashMap.put(Manifest.permission.BODY_SENSORS, FenraviaPermission.SENSORS);

        permissionHashMap.put(Manifest.permission.SEND_SMS, FenraviaPermission.SMS);
        permissionHashMap.put(Manifest.permission.RECEIVE_SMS, FenraviaPermission.SMS);
        permissionHashMap.put(Manifest.permission.READ_SMS, FenraviaPermission.SMS);
        permissionHashMap.put(Manifest.permission.RECEIVE_WAP_PUSH, FenraviaPermission.SMS);
        permissionHashMap.put(Manifest.permission.RECEIVE_MMS, FenraviaPermission.SMS);

        permissionHashMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, FenraviaPermission.STORAGE);
        permissionHashMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, FenraviaPermission.STORAGE);
    }


    /**
     * Updates the permission flags of the app state and reports them to the internal logging.
     */
    @Override
    public void  updateAllPermissions() {
        // One representative name is checked for each of the nine groups, and its result sets or
        // clears that group's flag; the other names in a group are not checked.
        final AppState appState = AppContext.instance().getAppState();
        updateAppstatePermission(appState, Manifest.permission.WRITE_CALENDAR);
        updateAppstatePermission(appState, Manifest.permission.CAMERA);
        updateAppstatePermission(appState, Manifest.permission.WRITE_CONTACTS);
        updateAppstatePermission(appState, Manifest.permission.ACCESS_FINE_LOCATION);
        updateAppstatePermission(appState, Manifest.permission.RECORD_AUDIO);
        updateAppstatePermission(appState, Manifest.permission.CALL_PHONE);
        updateAppstatePermission(appState, Manifest.permission.BODY_SENSORS);
        updateAppstatePermission(appState, Manifest.permission.SEND_SMS);
        updateAppstatePermission(appState, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs after all nine updates, so the dump shows the complete refreshed state.
        appState.debugDumpPermissionInformation();
    }

    /**
     * Maps the string value of an android permission to the internal FenraviaPermission enum value.
     * Multiple android permissions are mapped to a single fenravia permission value.
     * @param androidPermission  android permission
     * @return  internal fenravia permission enum.
     */
    @Override
    public FenraviaPermission getFenraviaPermissionForName(String androidPermission) {
            // A null name returns null without a log entry; an unmapped name logs a warning and
            // also returns null.
            FenraviaPermission permission = null;
            if (androidPermission != null) {
                if (permissionHashMap.containsKey(androidPermission)) {
                    permission = permissionHashMap.get(androidPermission);
                } else {
                    FenraviaLog.w("No Permission found for %s", androidPermission);
                }
            }
        return permission;
    }

    @Override
    public boolean hasToExplainPermission(String permission) {
        boolean goneForRed = false;

        // Runtime permissions exist from API level 23; below that this always returns false.
        // shouldShowRequestPermissionRationale is true after the user denied the permission
        // without choosing not to be asked again.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
        Activity activity = AppContext.instance().getCurrentActivity();
            goneForRed = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return goneForRed;
    }

        @Override
        public void requestPermission(String permission) {
            // A single request goes through the same path with a one-element array, so its request
            // code has exactly one bit set.
            requestPermissions(new String[] {permission});
        }

    @Override
    public void requestPermissions(String[] permissions) {

        FenraviaLog.d("ask for permissions: %s", permissions.toString());

        // Each name sets the bit at its group's index, so names from the same group, such as
        // READ_CONTACTS and GET_ACCOUNTS, add the same bit once. Every passed name needs an entry
        // in the table, because its group index is read directly.
        SimpleBitSet64 permissionRequestCode = new SimpleBitSet64();
        for (String permission: permissions) {
            permissionRequestCode.setFlag(permissionHashMap.get(permission).index);
        }

        // The int form is the request code that Android hands back in its result callback, where
        // transformRequestCodeToPermissions decodes it.
        int request_code = SimpleBitSet64.convertToInt(permissionRequestCode);

        FenraviaLog.d("ask for permissions: %s, requestCode: %d", permissions.toString(), request_code);

        final Activity activity = AppContext.instance().getCurrentActivity();
        // With no current activity the request is skipped without a callback.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, request_code);
        }
    }

    /**
     * The android system returns a request code as a bit-wise ored integer.
     * This method splits these bit wise ored integer in a list of FenraviaPermissions.
     *
     * @param requestCode from the android callback that can contain multiple bit wise ored requestCodes.
     * @return list of FenraviaPermissions.
     */
    @Override
    public List<FenraviaPermission>  transformRequestCodeToPermissions(int requestCode) {
        // Bits are scanned from the highest group index down to 0, so the list comes out in
        // descending index order. For example, code 6 has bits 2 and 1 set and yields the groups
        // at index 2, then index 1.
        final int maximalPermission = AppState.FenraviaPermission.maximalIndex();
        final ArrayList<FenraviaPermission> permissionArrayList = new ArrayList<AppState.FenraviaPermission>();
        for (int i=maximalPermission; i >=0; i--) {
            if ( (requestCode & (1<<i)) != 0) {
                AppState.FenraviaPermission permission = AppState.FenraviaPermission.valueOf(i);
                permissionArrayList.add(permission);
            }
        }
        return permissionArrayList;
    }

    /**
     * The group comes from the table, so this is only called with names the constructor mapped.
     */
    private void updateAppstatePermission(AppState appState, String permission) {
        AppState.FenraviaPermission permissionEl = getFenraviaPermissionForName(permission);
        boolean b_granted = checkPermissionGranted(permission);
        if (b_granted) {
            appState.setPermissionFlag(permissionEl);
        } else {
            appState.clearPermissionFlag(permissionEl);
        }
    }

    /**
     * checkSelfPermission returns 0, PackageManager.PERMISSION_GRANTED, for a granted permission;
     * any other result counts as not granted.
     */
    private boolean checkPermissionGranted(String permission) {
        int result_grant = ContextCompat.checkSelfPermission(
                AppContext.instance().getAndroidContext(), permission);

        boolean b_ret = false;
        if (result_grant == 0) {
            b_ret = true;
        }

        return b_ret;
   }

}
