package ch.ntb.fenravia.base.webcam;

/**
 * Interface für ein Empfanger von Webcam - Provider - Ereignissen,
 * 
 *
 */
public interface IWebcamProviderDelegate {
	
	/**
	 * err is true when the list or an entry of the webcam configuration could not be read.
	 */
	void webcamProviderDidFinishReadingWebcams(IWebcamProvider p, boolean err);
	void webcamProviderDidFinishDownloadingImage(IWebcamProvider p, IWebcamItem webcamItem, boolean err);
	void webcamProviderDone(IWebcamProvider p, boolean err);
	
}
