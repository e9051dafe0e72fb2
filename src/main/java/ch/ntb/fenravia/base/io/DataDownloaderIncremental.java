/*
 * Variant of DataDownloader that skips media files already present on disk, so repeated runs fetch
 * only new media while JSON api files are always fetched again.
 */
package ch.ntb.fenravia.base.io;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.model.Customer;

import java.io.IOException;

public class DataDownloaderIncremental extends DataDownloader{

    public DataDownloaderIncremental(Customer customer, IFenraviaConfiguration configuration, IPathProvider pathProvider) {
        super(customer, configuration, pathProvider);
    }

    /*
    * extension of downloadSingleFileWithClient
    * downloads a file only if it does not exist yet,
    * JSON api files are always downloaded
     */
    @Override
    public boolean downloadSingleFileWithClient(RestClient restClient, String remoteUrl, String downloadFileUrl, boolean isJsonApiFile) throws Exception {
        boolean downloaded = true;
        if (remoteUrl.isEmpty() || downloadFileUrl.isEmpty()) {
            downloaded = false;
        } else {
            boolean isDir = false;
            boolean exist = IOService.defaultIO().exists(downloadFileUrl);

            // An existing local file is kept unless it is a JSON api file; a skipped file still
            // returns true, so it counts as done.
            if ((!exist && !isDir) || isJsonApiFile) {
                IOService.defaultIO().createNeededDirectories(downloadFileUrl);
                if (!restClient.loadFile(remoteUrl, downloadFileUrl)) {
                    throw new IOException("not loaded: " + remoteUrl);
                }
            }
        }
        return downloaded;
    }

}
