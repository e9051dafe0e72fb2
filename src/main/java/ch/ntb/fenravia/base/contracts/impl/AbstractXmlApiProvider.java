/*
 * Extends the data provider to fetch and parse an XML data file and a separate message XML file on
 * background threads. When the provider is enabled and the model is non-null, processDataApi
 * starts a thread that downloads the data file, parses it with VTD-XML, hands the navigator to the
 * subclass's doXmlWork and posts started/succeeded/failed events, resetting the model on failure.
 * It also starts a message thread if messageUrl is set. The message thread calls
 * processMessageXmlFile only when the file text differs from the previous run. Subclasses supply
 * both abstract methods and may record the file's date through setXmlDate.
 */
package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Model;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class AbstractXmlApiProvider extends AbstractDataApiProvider {

    /**
     * Set only through setXmlDate; it stays null if never set or if parsing failed.
     */
    private Calendar xmlDate;
    /**
     * Set in processMessageApi and cleared at the end of ProcessorThread.run, so only one message
     * run is started at a time.
     */
    private boolean isProcessing;
    private static final String MESSAGE_FILE_NAME = "messages.xml";
    protected String messageFilePath;
    /**
     * Starts empty, and getMessageXmlText returns "" when the file cannot be read. An unreadable
     * file on the first run therefore counts as unchanged.
     */
    private String previousMessageXmlText = "";

    public AbstractXmlApiProvider(String downloadPath, String dataUrl,
            String messageUrl) {
        super(downloadPath, dataUrl, messageUrl);
        this.dataUrl = dataUrl;
        this.messageUrl = messageUrl;
        this.downloadPath = downloadPath;
        // For example, "/data" becomes "/data/messages.xml".
        this.messageFilePath = this.downloadPath + File.separator + MESSAGE_FILE_NAME;
    }

    @Override
    public void processDataApi(final Model model) {
        FenraviaLog.d("doWorkWithModelAndPathProvider processDataApi " + this.isEnabled());
        if (this.isEnabled() && model != null) {

            // Runs the data work off the caller's thread, so processDataApi returns at once.
            // Message processing starts right after without waiting for it.
            Thread thr = new Thread(new Runnable() {

                @Override
                public void run() {
                    doWorkWithModelAndPathProvider(model);
                }
            });
            thr.start();

            // process messages
            if (this.messageUrl != null && !this.messageUrl.equals("")) {
                this.processMessageApi();
            }
        }


    }

    /**
     * Synchronized, so data threads started by repeated processDataApi calls on this instance run
     * one after another instead of overlapping.
     */
    protected synchronized void doWorkWithModelAndPathProvider(Model model) {
        boolean succeded = false;

        VTDGen vg = null;
        long timeToDownload = 0;
        long timeToRead = 0;
        long timeToProcess = 0;

        // Listeners must match these exact event-name strings as spelled.
        fireEvent("dataApiProviderStartetEvent");

        boolean downloadSucceded = false;
        long timestamp2 = System.currentTimeMillis();
        try {
            // A failed download throws here, so parsing and doXmlWork are skipped and succeded
            // stays false.
            downloadSucceded = AbstractDataApiProvider.downloadFileWithPathProvider(this.getDataApiPathInfo());
            timeToDownload = System.currentTimeMillis() - timestamp2;
            timestamp2 = System.currentTimeMillis();
            vg = readFileToVTDGenWithPathProvider();

            succeded = doXmlWork(vg.getNav(), model);

            // This span covers both parsing and doXmlWork.
            timeToRead = System.currentTimeMillis() - timestamp2;

        } catch (Throwable tr) {
            FenraviaLog.w(tr, "");
        }

        if (succeded && !downloadSucceded) {
            Calendar xmlDate = getXmlDate();
            Calendar today = Calendar.getInstance();

            // Both day-of-year and year must match today, so the same day number in another year
            // is rejected.
            if (xmlDate != null && xmlDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                    && xmlDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                FenraviaLog.d("XML File not available use old one from this day");
                succeded = true;
            } else {
                succeded = false;
            }
        }

        FenraviaLog.d("xml - time: download(%dms), read(%dms), process(%dms)",
                timeToDownload, timeToRead, timeToProcess);

        if (succeded) {
            fireEvent("dataApiProviderSucceededEvent");
        } else {
            fireEvent("dataApiProviderFailedEvent");
            // On failure, every non-connection way of the model is closed.
            resetDataApi(model);
        }
    }

    private VTDGen readFileToVTDGenWithPathProvider() {
        IPathProvider.PathInfo path = this.getDataApiPathInfo();
        String localFileName = path.getLocalFileUrl();
        VTDGen vg = new VTDGen();
        // Parses the same local path the download wrote to, with namespace awareness off.
        vg.parseFile(localFileName, false);

        return vg;
    }

    protected abstract boolean doXmlWork(VTDNav vn, Model model);

    protected abstract void processMessageXmlFile();

    /**
     * Moves to the first child element named nodeName and reads its text; -1 means no text, which
     * yields null. It then returns to the parent so the cursor is back where it started. If there
     * is no such child, the cursor does not move.
     */
    protected String getNodeText(AutoPilot ap, String nodeName)
            throws NavException {
        String result = null;
        if (ap.getNav().toElement(VTDNav.FC, nodeName)) {
            int val = ap.getNav().getText(); // getting the index
            if (val != -1) {
                result = ap.getNav().toNormalizedString(val); // get the
                // actual
                // string
                // value
            }
            ap.getNav().toElement(VTDNav.P); // back to the parent element
        }
        return result;
    }

    /**
     * The expression is compiled on each call. Unlike getNodeText, this method does not move the
     * cursor back after a match.
     */
    protected String getNodeTextWithXPath(AutoPilot ap, String xPath)
            throws NavException, XPathParseException, XPathEvalException {
        String result = null;

        ap.selectXPath(xPath);

        if (ap.evalXPath() != -1) {
            int val = ap.getNav().getText(); // getting the index
            if (val != -1) {
                result = ap.getNav().toNormalizedString(val); // get the
                // actual
                // string
                // value
            }

        }
        return result;
    }

    /**
     * Reads an attribute of the element under the cursor; a missing attribute gives null.
     */
    protected String getAttributeText(AutoPilot ap, String attributeName)
            throws NavException {
        String result = null;
        int val = ap.getNav().getAttrVal(attributeName);
        if (val != -1) {
            result = ap.getNav().toNormalizedString(val); // get the actual string value
        }
        return result;
    }

    /**
     * A fresh Calendar replaces any previous value first, so an unparsable or null date leaves
     * xmlDate null rather than stale.
     */
    protected void setXmlDate(String date, String format, Locale locale) {
        xmlDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        try {
            xmlDate.setTime(sdf.parse(date));
        } catch (ParseException | NullPointerException e) {
            FenraviaLog.w("Error while parsing date", e);
            xmlDate = null;
        }
    }

    protected Calendar getXmlDate() {
        return xmlDate;
    }

    /**
     * A request made while a run is active is dropped, not queued.
     */
    public void processMessageApi() {
        FenraviaLog.d("processProvider");
        if (this.isProcessing) {
            FenraviaLog.d("processProvider already running");
        } else {
            this.isProcessing = true;
            FenraviaLog.d("processProvider start");

            ProcessorThread processorRunnable = new ProcessorThread();
            processorRunnable.start();
        }
    }

    private void downloadMessageXmlFile() throws Exception {
        RestClient restClient = new RestClient(null, null);
        restClient.downloadContentFromUrl(messageUrl, messageFilePath);
    }

    /**
     * Rebuilds the text with '\n' after every line. On an IOException it returns whatever was
     * read, which is empty for a missing file.
     */
    private String getMessageXmlText() {
        File file = new File(messageFilePath);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            br.close();
        } catch (IOException e) {
            FenraviaLog.e(e, "", "");
        }
        return stringBuilder.toString();
    }

    private class ProcessorThread extends Thread {

        public void run() {
            long timeStamp = System.currentTimeMillis();

            FenraviaLog.d("processProvider start AsyncTask");

            try {
                // A failed download is only logged, so an existing older file is still read and
                // compared.
                downloadMessageXmlFile();
            } catch (Exception e) {
                FenraviaLog.e(e, "", "");
            }

            boolean textChanged = true;

            String currentMessageXmlText = getMessageXmlText();

            if (currentMessageXmlText.equals(previousMessageXmlText)) {
                textChanged = false;
            }

            // Stored even when unchanged, so the next run compares against the latest text.
            previousMessageXmlText = currentMessageXmlText;

            if (textChanged) {
                try {
                    processMessageXmlFile();
                } catch (Exception e) {
                    FenraviaLog.e(e, "", "");
                }
            }

            // Cleared before the event fires and even if processing threw, so a listener can start
            // a new run.
            isProcessing = false;

            if (textChanged) {
                fireEvent("messageApiProviderTextChangedEvent");
            }

            FenraviaLog.d("processProvider: %d", (System.currentTimeMillis() - timeStamp));
        }

    }
}
