/*
 * Describes where resources are fetched from and stored: a PathInfo for each resource kind, a
 * remote base URL, download and local root directories, and a language. PathInfo bundles the
 * remote, downloaded and local paths of one resource and prepares their directories when it is
 * built.
 */
package ch.ntb.fenravia.base.contracts;

import ch.ntb.fenravia.base.io.IOService;

import java.io.File;
import java.util.List;

/**
 * An IPathProvider specifies locations where resources like maps can be fetched
 */
public interface IPathProvider {
	
	//Methods for path info
	PathInfo getAllThemesPathInfo();
	PathInfo getAllTourTipsPathInfo();
	PathInfo getAllMapsPathInfo();
	PathInfo getAllPoisPathInfo();
	PathInfo getAllPanoramasPathInfo();
	PathInfo getSosPathInfo();
	PathInfo getUpdateCheckPathInfo();
	PathInfo getSosSendPathInfo();
	PathInfo getPreferencesFileInfo();
	List<PathInfo> getPathInfos();

	//Methods for base paths
	public String getRemoteBaseURL();
	public void setRemoteBaseUrl(String url);
	public String getDownloadDirectory();
	public String getLocalRootDirectory();
	public String getLanguage();
	public void setLanguage(String language);

	public static class PathInfo {
		private String remoteUrl;
		private String downloadedFileUrl;
		private String localFileUrl;
		private String downloadDirectory;

		/**
		 * Building a PathInfo touches the file system through IOService for each non-null,
		 * non-empty path. Example: downloadedFileUrl "cache/maps/all.json" gives downloadDirectory
		 * "cache/maps/". A null or empty downloadedFileUrl leaves the directory null, and a bare
		 * file name gives "null" followed by the separator, because getParent returns null.
		 */
		public PathInfo(String remoteUrl, String downloadedFileUrl, String localFileUrl) {
			this.remoteUrl = remoteUrl;
			this.downloadedFileUrl = downloadedFileUrl;
			this.localFileUrl = localFileUrl;
			if (downloadedFileUrl != null && !downloadedFileUrl.equals("")){
				IOService.defaultIO().createNeededDirectories(downloadedFileUrl);
				File f= new File(this.downloadedFileUrl);
				this.downloadDirectory = f.getParent() + File.separator;
			}
			if (localFileUrl != null && !localFileUrl.equals("")){
				IOService.defaultIO().createNeededDirectories(localFileUrl);
			}
		}

		public String getRemoteUrl() {
			return this.remoteUrl;
		}

		public String getDownloadedFileUrl() {
			return this.downloadedFileUrl;
		}

		public String getLocalFileUrl() {
			return this.localFileUrl;
		}

		public String getDownloadDirectory() {
			return this.downloadDirectory;
		}
	}
}
