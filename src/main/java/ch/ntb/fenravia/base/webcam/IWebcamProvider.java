/*
 * Contract for a webcam source. processWebcamProvider starts loading, the delegate receives
 * progress, and getWebcamItems exposes the webcams read.
 */
package ch.ntb.fenravia.base.webcam;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

import java.util.ArrayList;

/**
 * Interface für einen Webcam - Provider, 
 * 
 *
 */
public interface IWebcamProvider {
	ArrayList<IWebcamItem> getWebcamItems();

	IWebcamProviderDelegate getDelegate();
	void setDelegate(IWebcamProviderDelegate delegate);
	
	void processWebcamProvider(IResourceProvider rp);
}
