/*
 * Builds the remote URL, the download staging path and the final local path for each downloadable
 * content type, using the base URL, language and root directory given to the constructor. Each
 * remote URL is base URL, language and endpoint extension joined by File.separator, which is "/"
 * on Android. Each staging path is root/download/subfolder/file, and each final path is root/file.
 * Paths are rebuilt on every call, so setLanguage and setRemoteBaseUrl change all later results.
 * getPathInfos groups the six content types that a manager stores locally.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import ch.ntb.fenravia.base.contracts.IPathProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class stores centrally the URLs used for the remote and local access to content
 * which is downloaded, or updated automatically from the remote system.
 */
public class DefaultPathProvider implements IPathProvider {


    /**
     * File names of the local copies of the content.
     */
    protected String localPreferencesFile = "preferences.json";
    protected String localAllPOIsFileName = "pois.json";
    protected String localAllPanoramasFileName = "panoramas.json";
    protected String localAllThemesFileName = "themes.json";
    protected String localAllMapsFileName = "maps.json";
    protected String localAllTourTipsFileName = "tourtips.json";
    protected String localSosFileName = "sos.json";
    /**
     * Used only by getUpdateCheckPathInfo, which getPathInfos does not include.
     */
    protected String localUpdateCheckFileName = "update_check.txt";

    /**
     * URL extensions appended to the remote base URL and the language.
     */
    protected String remoteAllPOIsURLExtension = "api/poi";
    protected String remoteAllPanoramasURLExtension = "api/panorama";
    protected String remoteAllThemesURLExtension = "api/theme";
    protected String remoteAllMapsURLExtension = "api/mapdata";
    protected String remoteAllTourTipsURLExtension = "api/tourtipp";
    protected String remoteSosURLExtension = "api/sos";
    /**
     * Used only for the send endpoint, whose PathInfo has empty local paths.
     */
    protected String remoteSosSendURLExtension = "api/sos/send";
    protected String remoteUpdateCheckURLExtension = "api/content/checkForChange";

    /**
     * The empty defaults are replaced by the constructor; no path here is built before
     * construction.
     */
    protected String remoteBaseUrl = "";
    protected String language = "";
    protected String rootDirectory = "";

    /**
     * rootDir is stored as given; getLocalRoot appends the separator, so it should be passed
     * without a trailing one to avoid a doubled separator.
     */
    public DefaultPathProvider(String baseUrl, String language, String rootDir) {
        this.remoteBaseUrl = baseUrl;
        this.language = language;
        this.rootDirectory = rootDir;
    }

    /**
     * Every local and download path is built from this, so all of them share one root.
     */
    protected String getLocalRoot() {
        return rootDirectory + File.separator;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(String languageShort) {
        // No path is cached, so the new language shows up in the next remote URL that is built.
        language = languageShort;
    }

    /**
     * Returns the root folder in the local filesystem of the product.
     *
     * @return localRootDirectory
     */
    @Override
    public String getLocalRootDirectory() {
        return getLocalRoot();
    }

    /**
     * Returns the root folder in the local filesystem of the product where all
     * downloads from the remote site are being stored, before they get processed.
     *
     * @return downloadDirectory
     */
    @Override
    public String getDownloadDirectory() {
        // Unlike the local root, the returned path has no trailing separator.
        return getLocalRootDirectory() + "download";
    }

    /**
     * Method used in callers to be able to return all paths that a manager should
     * use to locally store remote files.
     *
     * @return a list of PathInfo.
     */
    @Override
    public List<IPathProvider.PathInfo> getPathInfos() {
        // Order of the list: POIs, panoramas, themes, maps, tour tips, SOS. Sos-send, update check
        // and preferences are left out.
        List<IPathProvider.PathInfo> pathInfos = new ArrayList<IPathProvider.PathInfo>();

        pathInfos.add(getAllPoisPathInfo());
        pathInfos.add(getAllPanoramasPathInfo());
        pathInfos.add(getAllThemesPathInfo());
        pathInfos.add(getAllMapsPathInfo());
        pathInfos.add(getAllTourTipsPathInfo());
        pathInfos.add(getSosPathInfo());

        return pathInfos;
    }

    @Override
    public PathInfo getAllPoisPathInfo() {
        // Example: with base URL B, language "de" and root R this gives B/de/api/poi, then
        // R/download/poi/pois.json and R/pois.json. The other content getters follow the same
        // pattern with their own extension, subfolder and file name.
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteAllPOIsURLExtension;
        final String downloadedFileUrl = getLocalRoot() + "download" + File.separator
                + "poi" + File.separator + localAllPOIsFileName;
        final String localFileUrl = getLocalRoot() + localAllPOIsFileName;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getAllPanoramasPathInfo() {
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteAllPanoramasURLExtension;
        final String downloadedFileUrl = getLocalRoot() + "download" + File.separator
                + "panorama" + File.separator + localAllPanoramasFileName;
        final String localFileUrl = getLocalRoot() + localAllPanoramasFileName;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getAllThemesPathInfo() {
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteAllThemesURLExtension;
        final String downloadedFileUrl = getLocalRoot() + "download" + File.separator
                + "themes" + File.separator + localAllThemesFileName;
        final String localFileUrl = getLocalRoot() + localAllThemesFileName;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getAllMapsPathInfo() {
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteAllMapsURLExtension;
        final String downloadedFileUrl = getLocalRoot() + "download" + File.separator
                + "maps" + File.separator + localAllMapsFileName;
        final String localFileUrl = getLocalRoot() + localAllMapsFileName;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getAllTourTipsPathInfo() {
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteAllTourTipsURLExtension;
        final String downloadedFileUrl = getLocalRoot() + "download" + File.separator
                + "tourtips" + File.separator + localAllTourTipsFileName;
        final String localFileUrl = getLocalRoot() + localAllTourTipsFileName;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getSosPathInfo() {
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteSosURLExtension;
        final String downloadedFileUrl = getLocalRoot() + "download" + File.separator
                + "sos" + File.separator + localSosFileName;
        final String localFileUrl = getLocalRoot() + localSosFileName;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getSosSendPathInfo() {
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteSosSendURLExtension;
        // Sending has no stored result, so both local paths are empty strings and only the remote
        // URL is meaningful.
        final String downloadedFileUrl = "";
        final String localFileUrl = "";
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getUpdateCheckPathInfo() {
        final String remoteUrl = remoteBaseUrl + File.separator + language + File.separator + remoteUpdateCheckURLExtension;
        // Staging goes to the "updateCheck" subfolder and the final copy is a plain text file, not
        // JSON like the other content.
        final String downloadedFileUrl = getLocalRoot() + "download" + File.separator + "updateCheck" + File.separator + localUpdateCheckFileName;
        final String localFileUrl = getLocalRoot() + localUpdateCheckFileName;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public PathInfo getPreferencesFileInfo() {
        // Preferences exist only locally; the remote and download parts are empty.
        final String remoteUrl = "";
        final String downloadedFileUrl = "";
        final String localFileUrl = getLocalRoot() + localPreferencesFile;
        return new IPathProvider.PathInfo(remoteUrl, downloadedFileUrl, localFileUrl);
    }

    @Override
    public String getRemoteBaseURL() {
        return remoteBaseUrl;
    }

    @Override
    public void setRemoteBaseUrl(String url) {
        // Like setLanguage, this affects every remote URL built afterwards.
        remoteBaseUrl = url;
    }
}
