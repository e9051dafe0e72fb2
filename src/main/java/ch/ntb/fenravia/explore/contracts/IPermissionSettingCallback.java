package ch.ntb.fenravia.explore.contracts;

/**
 * This interface should be implemented and passed into UI Methods which are interested to get informed
 * when the Permission setting activities are being hidden.
 */
public interface IPermissionSettingCallback {

    /**
     * Will be called when Callback should hide its elements.
     */
    void onHide();
}
