/*
 * One webcam's name, remote image URL and local image path, each readable and settable.
 */
package ch.ntb.fenravia.base.webcam;

public interface IWebcamItem {
	String getWebcamName();
	String getWebcamRemoteUrl();
	String getWebcamImagePath();

	void setWebcamName(String webcamName);
	void setWebcamRemoteUrl(String webcamRemoteUrl);
	void setWebcamImagePath(String webcamImagePath);
}
