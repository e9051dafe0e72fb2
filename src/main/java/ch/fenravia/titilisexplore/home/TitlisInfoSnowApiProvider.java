/*
 * Reads the downloaded ticker message XML and keeps the program text whose lang attribute matches
 * the configured language identifier, as one important message. The constructor passes paths, URLs
 * and parking config to the base provider and stores the identifier. The processMessageXmlFile
 * override rebuilds the inherited messages list on each call. It reads the file at the inherited
 * messageFilePath with VTD-XML, moving a cursor down Export, ticker and program and then across
 * the text siblings.
 */
package ch.fenravia.titilisexplore.home;

import ch.ntb.fenravia.base.contracts.impl.ImportantMessage;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.infosnow.IInfoSnowParkingDefinition;
import ch.ntb.fenravia.infosnow.InfoSnowApiProvider;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class TitlisInfoSnowApiProvider extends InfoSnowApiProvider {
	/**
	 * Compared as a string with each text element's lang attribute; the constructor always
	 * overwrites this initial value.
	 */
	private String languageIdentifier = "3";

    public TitlisInfoSnowApiProvider(String downloadPath, String dataUrl, String messageUrl, String languageIdentifier, Collection<IInfoSnowParkingDefinition> parkingConfig) {
        super(downloadPath, dataUrl, messageUrl, parkingConfig);
		this.languageIdentifier = languageIdentifier;
    }

    @SuppressWarnings("boxing")
    @Override
	protected void processMessageXmlFile() {
        // A fresh list on each call keeps earlier results from piling up; a missing file or a
        // navigation error leaves it empty.
        messages = new ArrayList<>();

        File file = new File(messageFilePath);
        if(file.exists()){

            VTDGen vg = new VTDGen();
            vg.parseFile(file.getAbsolutePath(), false /* namespace */);
            VTDNav vn = vg.getNav();
            AutoPilot ap = new AutoPilot(vn);

            try {
                // This XPath result only feeds the debug log; the loop below finds the text by
                // moving the cursor instead.
                ap.selectXPath("/Export/ticker/program/text/text()");
                FenraviaLog.d(ap.evalXPathToString());
                vn.toElement(VTDNav.FC, "ticker");
                vn.toElement(VTDNav.FC, "program");

                String languageText = "";
                // Visits the first text child, then each next sibling, and stops after the first
                // match because the condition needs the list to be empty. Example: text elements
                // with lang 1, 2 and 3 and identifier "3": the first two are skipped, the third is
                // added and the loop ends.
                if(ap.getNav().toElement(VTDNav.FC, "text")) do {


                    // A value of -1 means the element has no lang attribute, so it is skipped.
                    int langAttrIndex = vn.getAttrVal("lang");
                    if(langAttrIndex != -1){
                        String languageNr = vn.toString(langAttrIndex);
                        if(languageNr.equals(languageIdentifier)) {
                            int textIndex = ap.getNav().getText();
                            if (textIndex != -1) {
                                languageText = ap.getNav().toNormalizedString(textIndex);
                            }
                            // If the matching element has no text node, languageText is still the
                            // empty start value, so an empty message is added. The title is always
                            // empty.
                            ImportantMessage importantMessage = new ImportantMessage("", languageText);
                            messages.add(importantMessage);
                        }
                    }
                } while (messages.isEmpty() && vn.toElement(VTDNav.NS, "text"));

            } catch (XPathParseException e) {
                FenraviaLog.e(e, "", "");
            } catch (NavException e) {
                FenraviaLog.e(e, "", "");
            }

        }
        else
        {
            FenraviaLog.d("file not exist");
        }
	}
}
