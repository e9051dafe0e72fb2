/*
 * Holds one webcam entry parsed from JSON and adapts it to IWebcamItem, with the caption as the
 * name and the link as the remote image URL. The provider gives each item a download directory,
 * and the local image path is then built from the caption, the link and that directory.
 */
package ch.fenravia.titilisexplore.home.webcam;

import ch.ntb.fenravia.base.webcam.IWebcamItem;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class HoherWebcamItem implements IWebcamItem {

	private String caption;

	private String link;

	/**
	 * Maps the JSON key that contains a space to this field, which a plain field name could not
	 * match.
	 */
	@SerializedName("ext link")
	private String extLink;

    private String imagePath;

    /**
     * Filled by Gson, so an entry without an "active" key stays false and the provider skips it.
     */
    private boolean active;

    private String downloadPath;

	public HoherWebcamItem(String caption, String link, String extLink) {
		this.caption = caption;
		this.link = link;
		this.extLink = extLink;

	}

	public HoherWebcamItem(String caption, String link, String extLink, boolean active) {
		this.caption = caption;
		this.link = link;
		this.extLink = extLink;
        this.active = active;
	}

	@Override
	public String toString() {
		return "SurselvaWebcamItem{" +
				"caption='" + caption + '\'' +
				", link='" + link + '\'' +
				", extLink='" + extLink + '\'' +
				", getWebcamImagePath()='" + getWebcamImagePath() + '\'' +
				'}';
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getExtLink() {
		return extLink;
	}

	public void setExtLink(String extLink) {
		this.extLink = extLink;
	}

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String getWebcamName() {
           return caption;
    }

    @Override
    public String getWebcamRemoteUrl() {
        return link;
    }

    /**
     * Builds the file name from the link's last path segment with any query removed, so link and
     * caption must be non-null and setDownloadPath must be called first; otherwise the path starts
     * with the string "null". Example: caption "Hoher Kasten" and last segment "Top-View.JPEG?t=5"
     * give "hoher_kasten" and "top_view.jpg", so the result is downloadPath, the separator, then
     * "hoher_kasten_top_view.jpg".
     */
    @Override
    public String getWebcamImagePath() {
            String[] parts = link.split("/");
            String[] removeParams = parts[parts.length-1].split("\\?");
            String nonAlphanumericRegex = "[^A-Za-z0-9\\.]";
            String sanitizedWebcamName = caption.toLowerCase().replaceAll(nonAlphanumericRegex, "_");
            String sanitizedFileName = removeParams[0].toLowerCase().replaceAll(nonAlphanumericRegex, "_").replaceAll("jpeg", "jpg");
            return downloadPath + File.separator + sanitizedWebcamName + "_" + sanitizedFileName;
    }

    @Override
    public void setWebcamName(String webcamName) {
        this.caption = webcamName;
    }

    @Override
    public void setWebcamRemoteUrl(String webcamRemoteUrl) {
        this.link = webcamRemoteUrl;
    }

    @Override
    public void setWebcamImagePath(String webcamImagePath) {
        this.imagePath = webcamImagePath;
    }

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
