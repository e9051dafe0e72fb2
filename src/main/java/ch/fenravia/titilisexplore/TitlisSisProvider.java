/*
 * Parses a lift and slope status feed with VTD-XML and applies the statuses to map ways. doXmlWork
 * first resets the shared sisMediaModel. It then fills the lift map from /RESORT/LIFTE and the
 * slope map from /RESORT/PISTEN, and sets the status of every MapWay whose id matches. Each stage
 * runs only if the ones before it succeeded. The issue date under /RESORT/AUSGABE is read whatever
 * the outcome. The model field is reused on every call, so calls must not overlap.
 */
package ch.fenravia.titilisexplore;

import ch.ntb.fenravia.base.contracts.impl.AbstractDataApiProvider;
import ch.ntb.fenravia.base.contracts.impl.SisMediaApiProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.map.MapWay;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TitlisSisProvider extends SisMediaApiProvider {

    /**
     * Holds the status maps from the most recent parse, keyed by the feed's ID text.
     */
    private SisMediaModel sisMediaModel = new SisMediaModel();

    public TitlisSisProvider(String downloadPath, String dataUrl) {
        super(downloadPath, dataUrl);
    }

    @Override
    protected Integer getDefaultLiftState() {
        // Ids whose STATUS element is missing or empty get this code, so they count as open.
        return SisMediaApiProvider.SisMediaFacilityStatus.SIS_FAC_OPEN.getValue();
    }

    @Override
    protected Integer getDefaultSlopeState() {
        return SisMediaApiProvider.SisMediaSlopeStatus.SIS_SLO_OPEN.getValue();
    }

    @Override
    protected boolean doXmlWork(VTDNav vtd, ch.ntb.fenravia.base.model.Model model) {
        boolean success = true;
        // Swaps in fresh maps so that ids from an earlier feed do not linger.
        sisMediaModel.resetSisMediaModel();

        AutoPilot ap = new AutoPilot(vtd);
        if (success && readStatusMap(ap, sisMediaModel.getLiftStatusMap(), "/RESORT/LIFTE", "LIFT", getDefaultLiftState())) {
            success = true;
        } else {
            success = false;
        }
        if (success && readStatusMap(ap, sisMediaModel.getSlopeStatusMap(), "/RESORT/PISTEN", "ROUTE", getDefaultSlopeState())) {
            success = true;
        } else {
            success = false;
        }
        // The model is changed only when both maps were read; a failed read leaves the ways'
        // statuses as they were.
        if (success && applySisMediaModelToFenraviaModel(model)) {
            success = true;
        } else {
            success = false;
        }
        try {
            ap.selectXPath("/RESORT/AUSGABE");
            String date = ap.evalXPathToString();
            // The date is used only when the text splits on commas into exactly three parts: part
            // 1 is joined with part 2, in which " Zustand: " becomes a space, and the result is
            // parsed with "dd. MMMM yyyy HH.mm" in German. Any other shape is skipped without a
            // log entry.
            String parts[] = date.split(",");
            if (parts.length == 3) {
                date = parts[1] + parts[2].replace(" Zustand: ", " ");
                super.setXmlDate(date, "dd. MMMM yyyy HH.mm", Locale.GERMAN);
            }
        } catch (XPathParseException e) {
            // Only parse errors are caught, and a date failure never changes the returned success.
            FenraviaLog.e("could not get /RESORT/AUSGABE: " + e.getMessage());
        }

        return success;
    }

    /**
     * Checks every id against every map info, so a way found in several map infos is updated in
     * each, and an id missing from a map info is logged once for that map info. Always returns
     * true.
     */
    private boolean applySisMediaModelToFenraviaModel(Model model) {
        boolean success = true;
        List<AbstractDataApiProvider.DataApiMapInfo> mapInfos = collectMapInformation(model);

        for (Map.Entry<String, Integer> statusMapEntry : sisMediaModel.getLiftStatusMap().entrySet()) {
            for (AbstractDataApiProvider.DataApiMapInfo mapInfo : mapInfos) {
                List<MapWay> ways = mapInfo.getLifts(statusMapEntry.getKey());
                if (ways != null) {
                    for (MapWay way : ways) {
                        // A lift is OPEN only when its code equals the facility open value; every
                        // other code, including unknown ones, marks it CLOSED.
                        way.setWayStatus((statusMapEntry.getValue().compareTo(SisMediaApiProvider.SisMediaFacilityStatus.SIS_FAC_OPEN.getValue()) == 0) ? MapWay.MapWayStatus.OPEN : MapWay.MapWayStatus.CLOSED);
                    }
                } else {
                    dumpNotFoundMessage(statusMapEntry.getKey(), "Lift");
                }
            }
        }

        for (Map.Entry<String, Integer> statusMapEntry : sisMediaModel.getSlopeStatusMap().entrySet()) {
            for (AbstractDataApiProvider.DataApiMapInfo mapInfo : mapInfos) {
                // Same lookup as for lifts, but slopes are matched through getSlopes and two codes
                // count as open.
                List<MapWay> ways = mapInfo.getSlopes(statusMapEntry.getKey());
                if (ways != null) {
                    for (MapWay way: ways) {
                        // Freshly prepared (6) counts as open too.
                        way.setWayStatus((statusMapEntry.getValue().compareTo(SisMediaApiProvider.SisMediaSlopeStatus.SIS_SLO_OPEN.getValue()) == 0 || statusMapEntry.getValue().compareTo(SisMediaApiProvider.SisMediaSlopeStatus.SIS_SLO_FRESHLY_PREPARED.getValue()) == 0) ? MapWay.MapWayStatus.OPEN : MapWay.MapWayStatus.CLOSED);
                    }
                } else {
                    dumpNotFoundMessage(statusMapEntry.getKey(), "Piste");
                }
            }
        }

        return success;
    }

    /**
     * For each element matched by xPath, moves to its first child named childNodeName and walks
     * that child's siblings of the same name. It reads ID and STATUS from each one. Entries with
     * no or empty ID are skipped, and a repeated ID overwrites the earlier value.
     */
    private boolean readStatusMap(AutoPilot ap, Map<String, Integer> statusMap, String xPath, String childNodeName, Integer defaultStatus) {
        boolean success = true;

        try {
            ap.selectXPath(xPath);
            while (ap.evalXPath() != -1) {
                if (ap.getNav().toElement(VTDNav.FC, childNodeName)) {
                    do {
                        Integer statusValue = defaultStatus;

                        String externalIdent = getNodeText(ap, "ID");
                        if (externalIdent != null && !"".equals(externalIdent)) {
                            String statusStr = getNodeText(ap, "STATUS");
                            if (statusStr != null && !"".equals(statusStr)) {
                                // STATUS is read as a decimal number, so "6" becomes 6.
                                statusValue = Integer.parseInt(statusStr);
                            }

                            statusMap.put(externalIdent, statusValue);
                        }
                    } while (ap.getNav().toElement(VTDNav.NS, childNodeName));
                }

                // Moves the cursor back up to the matched element before evalXPath looks for the
                // next match.
                ap.getNav().toElement(VTDNav.P);
            }
        } catch (XPathParseException e) {
            // Any of the three VTD exceptions makes the method return false, but entries already
            // put in the map stay there.
            success = false;
            FenraviaLog.w(e, "");
        } catch (XPathEvalException e) {
            success = false;
            FenraviaLog.w(e, "");
        } catch (NavException e) {
            success = false;
            FenraviaLog.w(e, "");
        }

        return success;
    }

    @Override
    protected void processMessageXmlFile() {
        // nothing to do here
    }

    @Override
    public void processMessageApi() {
        // nothing to do here
    }

    /**
     * Two maps from external id to numeric status code. The getters return the live maps, which
     * the parser fills directly.
     */
    public static class SisMediaModel {

        private Map<String, Integer> liftStatusMap;
        private Map<String, Integer> slopeStatusMap;

        public SisMediaModel() {
            resetSisMediaModel();
        }

        public void resetSisMediaModel() {
            // New instances are created rather than clearing the old ones, so a map fetched
            // earlier keeps its old contents.
            liftStatusMap = new HashMap<String, Integer>();
            slopeStatusMap = new HashMap<String, Integer>();
        }

        public Map<String, Integer> getLiftStatusMap() {
            return liftStatusMap;
        }

        public Map<String, Integer> getSlopeStatusMap() {
            return slopeStatusMap;
        }
    }

    /**
     * Names for the numeric lift codes; unlike the slope codes, no constant here has the value 6.
     */
    public enum SisMediaFacilityStatus {
        SIS_FAC_DARK(0),
        SIS_FAC_CLOSED(1),
        SIS_FAC_OPEN(2),
        SIS_FAC_IN_PREPARATION(3),
        SIS_FAC_CLOSED_DANGER_OF_STORM(4),
        SIS_FAC_END_OF_SEASON(5),
        SIS_FAC_CLOSED_DANGER_OF_AVALANCHES(7),
        SIS_FAC_CLOSED_TEMPORARELY(8);

        private Integer value;

        SisMediaFacilityStatus(Integer number) {
            this.value = number;
        }

        public Integer getValue() {
            return value;
        }
    };

    /**
     * Names for the numeric slope codes 0 to 8, where 6 is the freshly prepared state.
     */
    public enum SisMediaSlopeStatus {
        SIS_SLO_DARK(0),
        SIS_SLO_CLOSED(1),
        SIS_SLO_OPEN(2),
        SIS_SLO_IN_PREPARATION(3),
        SIS_SLO_CLOSED_DANGER_OF_STORM(4),
        SIS_SLO_END_OF_SEASON(5),
        SIS_SLO_FRESHLY_PREPARED(6),
        SIS_SLO_NOT_MARKED_NOT_CONTROLLED(7),
        SIS_SLO_CLOSED_TEMPORARELY(8);

        private Integer value;

        SisMediaSlopeStatus(Integer number) {
            this.value = number;
        }

        public Integer getValue() {
            return value;
        }
    };
}
