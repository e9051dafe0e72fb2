/*
 * Plain holder for one webcam with no validation; each field stays null until set.
 * JSONWebcamProvider sets the name and remote URL from the configuration entry, and sets the image
 * path only once it lies inside the download path.
 */
package ch.ntb.fenravia.base.webcam;

public class WebcamItem implements IWebcamItem {

	private String webcamName;
	/**
	 * Address the image is downloaded from; its last path segment also names the local file.
	 */
	private String webcamRemoteUrl;
	/**
	 * Local file the image is written to, built as downloadPath plus the URL's last segment.
	 */
	private String webcamImagePath;
	
	/**
	 * All fields start null; the provider fills them through the setters.
	 */
	public WebcamItem(){ }

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.webcam.IWebcamItem#getWebcamName()
	 */
	@Override
	public String getWebcamName() {
		return webcamName;
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.webcam.IWebcamItem#getWebcamRemoteUrl()
	 */
	@Override
	public String getWebcamRemoteUrl() {
		return webcamRemoteUrl;
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.webcam.IWebcamItem#getWebcamImagePath()
	 */
	@Override
	public String getWebcamImagePath() {
		return webcamImagePath;
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.webcam.IWebcamItem#setWebcamName(java.lang.String)
	 */
	@Override
	public void setWebcamName(String webcamName) {
		this.webcamName = webcamName;
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.webcam.IWebcamItem#setWebcamRemoteUrl(java.lang.String)
	 */
	@Override
	public void setWebcamRemoteUrl(String webcamRemoteUrl) {
		this.webcamRemoteUrl = webcamRemoteUrl;
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.webcam.IWebcamItem#setWebcamImagePath(java.lang.String)
	 */
	@Override
	public void setWebcamImagePath(String webcamImagePath) {
		this.webcamImagePath = webcamImagePath;
	}
}
