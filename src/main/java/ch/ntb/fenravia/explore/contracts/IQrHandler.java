package ch.ntb.fenravia.explore.contracts;

import android.hardware.Camera;

/**
 * QR Handler can be used to catch preview and analyse the qr image.
 */
public interface IQrHandler {

    /**
     * Returns the callback that can be set on the camera so that the preview frames are analysed.
     *
     * @return Camera.PreviewCallback which can be set by the camera so that it is called on preview.
     */
    Camera.PreviewCallback getPreviewCallback();

    /**
     * Starts the qr handler.
     */
    void startQrHandler();

    /**
     * Stops the qr handler.
     */
    public void stopQrHandler();
}
