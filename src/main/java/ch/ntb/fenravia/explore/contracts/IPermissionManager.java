package ch.ntb.fenravia.explore.contracts;

import ch.ntb.fenravia.explore.context.AppState.FenraviaPermission;

import java.util.List;

/**
 * This interface handles the Android runtime permissions and maps them to the internal
 * FenraviaPermission values.
 */
public interface IPermissionManager {

    /**
     * Updates the permission flags of the app state and reports them to the internal logging.
     */
    void updateAllPermissions();

    /**
     * Maps the string value of an android permission to the internal FenraviaPermission enum value.
     * Multiple android permissions are mapped to a single fenravia permission value.
     * @param androidPermission  android permission
     * @return  internal fenravia permission enum.
     */
    FenraviaPermission getFenraviaPermissionForName(String androidPermission);


    /**
     * Tells the external caller, that the permission needs to explain itself, before it
     * gets actually asked for permission on Android.
     * @param permission permission to be asked for.
     * @return true, if the permission should be explained.
     */
    boolean hasToExplainPermission(String permission);


    /**
     * Asks the object to request permission from the Android OS for the desired permission.
     * Multiple android permissions map to a single fenravia permission. E.g. ask for
     * Accounts and Contacts, both need the CONTACTS permission.
     * @param permission  android permission that needs to be requested.
     */
    void requestPermission(String permission);

    /**
     * Asks the object to handle the request of all passed permissions CAMERA | CONTACTS for example.
     * The requestCode is needed to handle a request with multiple permissions which can result in a combined callback.
     * @param permissions Array of Strings containing android permissions which should be requested.
     */
    void requestPermissions(String[] permissions);

    /**
     * The android system returns a request code as a bit-wise ored integer.
     * This method splits these bit wise ored integer in a list of FenraviaPermissions.
     *
     * @param requestCode from the android callback that can contain multiple bit wise ored requestCodes.
     * @return list of FenraviaPermissions.
     */
    List<FenraviaPermission> transformRequestCodeToPermissions(int requestCode);
}
