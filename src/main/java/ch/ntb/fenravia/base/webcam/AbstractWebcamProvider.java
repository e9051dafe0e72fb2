/*
 * Holds the delegate and the webcam list shared by providers. webcamItems stays null until a
 * processing run fills it, and getWebcamItems returns that list itself.
 */
package ch.ntb.fenravia.base.webcam;

import java.util.ArrayList;

/**
 * Allgemeiner Webcam - Provider, 
 * führt den Download von Webcam - Bilder durch.
 * 
 *
 */
public abstract class AbstractWebcamProvider implements IWebcamProvider {

	protected IWebcamProviderDelegate delegate;
	protected ArrayList<IWebcamItem> webcamItems;
	
	@Override
	public IWebcamProviderDelegate getDelegate() {
		return this.delegate;
	}

	@Override
	public void setDelegate(IWebcamProviderDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public ArrayList<IWebcamItem> getWebcamItems() {
		return this.webcamItems;
	}

}
