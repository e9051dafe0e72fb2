/*
 * Satisfies IQrHandler with empty start and stop methods.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import android.hardware.Camera;

import ch.ntb.fenravia.explore.contracts.IQrHandler;

public class EmptyQrHandler implements IQrHandler {

	@Override
	public void startQrHandler() {		
	}

	@Override
	public void stopQrHandler() {		
	}

	@Override
	public Camera.PreviewCallback getPreviewCallback() {
		// No preview callback is ever supplied.
		return null;
	}

}
