/*
 * Parses a snow-report XML feed with VTD-XML into an in-memory model of resorts, then writes lift,
 * slope and bike-trail open/closed states onto the map ways of the application model. doXmlWork is
 * the entry point. It reads the destination name and date, walks every Resort element, resets each
 * resort's groups, adds up the daily SK figures, and sends each ElementGroup, by its name
 * attribute, to a reader that counts elements and records each id with its status. Open-status
 * maps built in the constructor decide both which elements count as open and whether a map way
 * becomes OPEN or CLOSED. Resorts stay in infoSnowModel across parses, so the calculate methods
 * and getResortById report on the latest data for every resort seen so far.
 */
package ch.ntb.fenravia.infosnow;

import ch.ntb.fenravia.base.contracts.impl.AbstractDataApiProvider;
import ch.ntb.fenravia.base.contracts.impl.AbstractXmlApiProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.map.MapWay;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InfoSnowApiProvider extends AbstractXmlApiProvider {

    /**
     * Status codes for hiking and biking elements, compared as parsed StatusID integers. Only
     * NO_INFO (0) and OPEN (8) go into hikingBikingOpenStatusList, so those two codes count as
     * open.
     */
    public static enum InfoSnowHikingBikingStatus {
        INSN_HIBI_NO_INFO(0), 
        INSN_HIBI_OPEN(8), 
        INSN_HIBI_IN_PREPARATION(9), 
        INSN_HIBI_CLOSED_DANGER_OF_AVALANCHES(10), 
        INSN_HIBI_CLOSED_DANGER_OF_ICE_HARD(11), 
        INSN_HIBI_CLOSED_DANGER_OF_WIND_COLD(12), 
        INSN_HIBI_CLOSED_DANGER_OF_STORM(13), 
        INSN_HIBI_OUT_OF_SERVICE(14), 
        INSN_HIBI_CLOSED(15);

        private Integer value;

        private InfoSnowHikingBikingStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Type codes compared with the parsed TypID of WANDERWEG elements. In this class only
     * MOUNTAIN_BIKE (60) is checked, by readStatusOfHikingBiking.
     */
    public static enum InfoSnowHikingBikingType {
        INSN_HIBI_TYPE_HIKING_TRAIL(12), 
        INSN_HIBI_TYPE_MOUNTAIN_HIKE(182), 
        INSN_HIBI_TYPE_ALPIN_HIKE(183), 
        INSN_HIBI_TYPE_NORDIC_WALKING(61), 
        INSN_HIBI_TYPE_SNOW_BOOTS(26), 
        INSN_HIBI_TYPE_BIKE(181), 
        INSN_HIBI_TYPE_MOUNTAIN_BIKE(60), 
        INSN_HIBI_TYPE_E_BIKE(121),
        INSN_HIBI_TYPE_SCOOTER_TROTTINETT(120);

        private Integer value;

        private InfoSnowHikingBikingType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Slope status codes use the same numbers as the hiking and biking status. NO_INFO (0) and
     * OPEN (8) form slopeOpenStatusList.
     */
    public static enum InfoSnowSlopeStatus {
        INSN_SLO_NO_INFO(0), 
        INSN_SLO_OPEN(8), 
        INSN_SLO_IN_PREPARATION(9), 
        INSN_SLO_CLOSED_DANGER_OF_AVALANCHES(10), 
        INSN_SLO_CLOSED_DANGER_OF_ICE_HARD(11), 
        INSN_SLO_CLOSED_DANGER_OF_WIND_COLD(12), 
        INSN_SLO_CLOSED_DANGER_OF_STORM(13), 
        INSN_SLO_OUT_OF_SERVICE(14), 
        INSN_SLO_CLOSED(15);

        private Integer value;

        private InfoSnowSlopeStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Facility codes use their own numbering, so the open set here is {0, 1}, not {0, 8}.
     */
    public static enum InfoSnowFacilityStatus {
        INSN_FAC_NO_INFO(0), 
        INSN_FAC_OPEN(1), 
        INSN_FAC_IN_PREPARATION(2), 
        INSN_FAC_CLOSED_FOR_TECHNICAL_REASONS(3), 
        INSN_FAC_CLOSED_FOR_OPERATION(5), 
        INSN_FAC_CLOSED_DUE_TU_ATMOSPHERE(6), 
        INSN_FAC_OUT_OF_SERVICE(7), 
        INSN_FAC_CLOSED(16);

        private Integer value;

        private InfoSnowFacilityStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Restaurant codes are not in ascending order. NO_INFO (0) and OPEN (8) form
     * restaurantOpenStatusList.
     */
    public static enum InfoSnowRestaurantStatus {
        INSN_RES_NO_INFO(0), 
        INSN_RES_OPEN(8), 
        INSN_RES_DAY_OFF(17), 
        INSN_RES_ANNUAL_CLOSING(18), 
        INSN_RES_OUT_OF_SERVICE(7), 
        INSN_RES_CLOSED(16);

        private Integer value;

        private InfoSnowRestaurantStatus(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Holds the destination header and the parsed resorts. Its fields are package-private, so the
     * outer class iterates resorts directly. As long as resorts are only added through addResort,
     * it holds at most one resort per id.
     */
    public static class InfoSnowModel {
        String destinationName;
        String destinationDate;
        List<InfoSnowResort> resorts = new ArrayList<InfoSnowResort>();

        /**
         * Replaces any resort with the same id. The new one is appended, so a replaced resort
         * moves to the end of the list.
         */
        public void addResort(InfoSnowResort resort) {
            InfoSnowResort existingResort = getResortById(resort.getResortId());
            if (existingResort != null) {
                resorts.remove(existingResort);
            }
            resorts.add(resort);
        }

        /**
         * Removes by id, not by instance, so a different object with the same id removes the
         * stored one. It does nothing if no resort matches.
         */
        public void removeResort(InfoSnowResort resort) {
            InfoSnowResort existingResort = getResortById(resort.getResortId());
            if (existingResort != null) {
                resorts.remove(existingResort);
            }
        }

        /**
         * Linear search that returns null when no resort matches. A null argument matches nothing,
         * because String.equals(null) is false.
         */
        public InfoSnowResort getResortById(String resortId) {
            for (InfoSnowResort resort : resorts) {
                if (resort.getResortId().equals(resortId)) {
                    return resort;
                }
            }
            return null;
        }

        public String getDestinationName() {
            return destinationName;
        }

        public void setDestinationName(String destinationName) {
            this.destinationName = destinationName;
        }

        public String getDestinationDate() {
            return destinationDate;
        }

        public void setDestinationDate(String destinationDate) {
            this.destinationDate = destinationDate;
        }
    }

    /**
     * Tally for one category of a resort. numberOfElements grows for every element with a
     * non-empty Id, while the map keeps one entry per Id. Two elements with Id "7" therefore give
     * a count of 2 and a map size of 1.
     */
    public static class InfoSnowResortGroup {
        // Map of map/element id to element status
        private Map<String, Integer> elementStatusMap = new HashMap<String, Integer>();

        /**
         * Incremented directly by readStatusOfXmlElement through field access, not through the
         * setters.
         */
        private int numberOfElements = 0;
        private int numberOfElementsOpen = 0;

        public Map<String, Integer> getElementStatusMap() {
            return elementStatusMap;
        }

        public void setElementStatusMap(Map<String, Integer> elementStatusMap) {
            this.elementStatusMap = elementStatusMap;
        }

        public int getNumberOfElements() {
            return numberOfElements;
        }

        public void setNumberOfElements(int numberOfElements) {
            this.numberOfElements = numberOfElements;
        }

        public int getNumberOfElementsOpen() {
            return numberOfElementsOpen;
        }

        public void setNumberOfElementsOpen(int numberOfElementsOpen) {
            this.numberOfElementsOpen = numberOfElementsOpen;
        }
    }

    /**
     * Data of one Resort element. resetResort replaces its groups with new objects, so references
     * taken earlier from getFacilities and the other getters keep the old data.
     */
    public static class InfoSnowResort {
        private String resortId;
        private String resortName;
        private InfoSnowResortGroup facilities;

        private InfoSnowResortGroup slopes;

        private InfoSnowResortGroup biketrails;

        private InfoSnowResortGroup restaurants;

        /**
         * Filled by readParkings with instances from the provider's parkingConfig, not with
         * copies.
         */
        private Collection<IInfoSnowParkingDefinition> parkings;

        /**
         * Daily totals taken from the SK* elements. doXmlWork adds to them after a reset, so each
         * ends up equal to the value in the current feed.
         */
        private int dailySlopesLength;
        private int dailySlopesOpenLength;
        private int dailyNumberOfFacilities;
        private int dailyNumberOfOpenFacilities;

        /**
         * Calls resetResort so the groups and the parking list are never null.
         */
        public InfoSnowResort() {
            resetResort();
        }

        /**
         * Resets all grouped collections
         */
        public void resetResort() {
            // Creates new objects instead of clearing the old ones, so each parse starts from
            // empty groups and zero counters.
            parkings = new ArrayList<IInfoSnowParkingDefinition>();
            facilities = new InfoSnowResortGroup();
            slopes = new InfoSnowResortGroup();
            biketrails = new InfoSnowResortGroup();
            restaurants = new InfoSnowResortGroup();

            dailySlopesLength = 0;
            dailySlopesOpenLength = 0;
            dailyNumberOfFacilities = 0;
            dailyNumberOfOpenFacilities = 0;
        }

        public String getResortId() {
            return resortId;
        }

        public void setResortId(String resortId) {
            this.resortId = resortId;
        }

        public String getResortName() {
            return resortName;
        }

        public void setResortName(String resortName) {
            this.resortName = resortName;
        }

        public InfoSnowResortGroup getFacilities() {
            return facilities;
        }

        public InfoSnowResortGroup getSlopes() {
            return slopes;
        }

        public InfoSnowResortGroup getBiketrails() {
            return biketrails;
        }

        public InfoSnowResortGroup getRestaurants() {
            return restaurants;
        }

        /**
         * Read-only view. readParkings adds through the field itself.
         */
        public Collection<IInfoSnowParkingDefinition> getParkings() {
            return Collections.unmodifiableCollection(parkings);
        }

        public int getDailySlopesLength() {
            return dailySlopesLength;
        }

        public void setDailySlopesLength(int dailySlopesLength) {
            this.dailySlopesLength = dailySlopesLength;
        }

        public int getDailySlopesOpenLength() {
            return dailySlopesOpenLength;
        }

        public void setDailySlopesOpenLength(int dailySlopesOpenLength) {
            this.dailySlopesOpenLength = dailySlopesOpenLength;
        }

        public int getDailyNumberOfFacilities() {
            return dailyNumberOfFacilities;
        }

        public void setDailyNumberOfFacilities(int dailyNumberOfFacilities) {
            this.dailyNumberOfFacilities = dailyNumberOfFacilities;
        }

        public int getDailyNumberOfOpenFacilities() {
            return dailyNumberOfOpenFacilities;
        }

        public void setDailyNumberOfOpenFacilities(int dailyNumberOfOpenFacilities) {
            this.dailyNumberOfOpenFacilities = dailyNumberOfOpenFacilities;
        }

    }

    /**
     * Created once and kept for the provider's lifetime. A resort missing from a newer feed keeps
     * its last parsed data.
     */
    private InfoSnowModel infoSnowModel = new InfoSnowModel();

    /**
     * Only key presence matters, and each value equals its key. Each map holds the "no info" and
     * "open" codes, so an element reported with no info counts as open.
     */
    private Map<Integer, Integer> restaurantOpenStatusList = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> facilityOpenStatusList;
    private Map<Integer, Integer> slopeOpenStatusList;
    private Map<Integer, Integer> hikingBikingOpenStatusList;

    /**
     * Shared definitions. readParkings updates their type and status in place, and
     * getParkingDefinitions returns this same collection.
     */
    private Collection<IInfoSnowParkingDefinition> parkingConfig;

    /**
     * Passes the paths and URLs to the superclass, then fills the four open-status maps. These
     * must be ready before doXmlWork runs.
     */
    public InfoSnowApiProvider(String downloadPath, String dataUrl, String messageUrl,
            Collection<IInfoSnowParkingDefinition> parkingConfig) {
        super(downloadPath, dataUrl, messageUrl);

        restaurantOpenStatusList.put(InfoSnowRestaurantStatus.INSN_RES_NO_INFO.getValue(),
                InfoSnowRestaurantStatus.INSN_RES_NO_INFO.getValue());
        restaurantOpenStatusList.put(InfoSnowRestaurantStatus.INSN_RES_OPEN.getValue(),
                InfoSnowRestaurantStatus.INSN_RES_OPEN.getValue());

        facilityOpenStatusList = new HashMap<Integer, Integer>();
        facilityOpenStatusList.put(InfoSnowFacilityStatus.INSN_FAC_NO_INFO.getValue(),
                InfoSnowFacilityStatus.INSN_FAC_NO_INFO.getValue());
        facilityOpenStatusList.put(InfoSnowFacilityStatus.INSN_FAC_OPEN.getValue(),
                InfoSnowFacilityStatus.INSN_FAC_OPEN.getValue());

        slopeOpenStatusList = new HashMap<Integer, Integer>();
        slopeOpenStatusList.put(InfoSnowSlopeStatus.INSN_SLO_NO_INFO.getValue(),
                InfoSnowSlopeStatus.INSN_SLO_NO_INFO.getValue());
        slopeOpenStatusList.put(InfoSnowSlopeStatus.INSN_SLO_OPEN.getValue(),
                InfoSnowSlopeStatus.INSN_SLO_OPEN.getValue());

        hikingBikingOpenStatusList = new HashMap<Integer, Integer>();
        hikingBikingOpenStatusList.put(InfoSnowHikingBikingStatus.INSN_HIBI_NO_INFO.getValue(),
                InfoSnowHikingBikingStatus.INSN_HIBI_NO_INFO.getValue());
        hikingBikingOpenStatusList.put(InfoSnowHikingBikingStatus.INSN_HIBI_OPEN.getValue(),
                InfoSnowHikingBikingStatus.INSN_HIBI_OPEN.getValue());

        this.parkingConfig = parkingConfig;
    }

    /**
     * Protected defaults used when an element has an Id but no StatusID. With the open code as
     * default, such an element is stored as open and shows OPEN on the map, but
     * numberOfElementsOpen does not count it.
     */
    protected Integer getDefaultLiftState() {
        return InfoSnowFacilityStatus.INSN_FAC_OPEN.getValue();
    }

    protected Integer getDefaultSlopeState() {
        return InfoSnowSlopeStatus.INSN_SLO_OPEN.getValue();
    }

    protected Integer getDefaultBikeState() {
        return InfoSnowHikingBikingStatus.INSN_HIBI_OPEN.getValue();
    }

    protected Integer getDefaultHikeState() {
        return InfoSnowHikingBikingStatus.INSN_HIBI_OPEN.getValue();
    }

    protected Integer getDefaultRestaurantState() {
        return InfoSnowRestaurantStatus.INSN_RES_OPEN.getValue();
    }

    @Override
    /**
     * No message file for info snow
     */
    protected void processMessageXmlFile() {
        // nop
    }

    /**
     * Returns true when parsing and mapping finish without an XPathParseException or NavException.
     * Those two are logged and give false. A NumberFormatException from a non-numeric value is not
     * caught here and propagates to the caller.
     */
    @Override
    protected boolean doXmlWork(VTDNav vtdnav, Model model) {
        boolean succeeded = false;

        AutoPilot ap = new AutoPilot(vtdnav);

        try {
            // ************** begin dump xml document into a buffer
            try {
                ByteArrayOutputStream fo = new ByteArrayOutputStream();
                vtdnav.dumpXML(fo);
                new String(fo.toByteArray());
            } catch (IOException ex) {
                FenraviaLog.d("XML dump failed", ex);
            }
            // ************** end dump xml document

            // read destination name and message date
            ap.selectXPath("/Import/Destination");
            // evalXPathToString returns the text of the first match of the selected path.
            infoSnowModel.setDestinationName(ap.evalXPathToString());
            ap.selectXPath("/Import/Date");
            infoSnowModel.setDestinationDate(ap.evalXPathToString());
            // The date text is evaluated again and passed to the inherited setXmlDate with pattern
            // "dd.MM.yyyy HH:mm" and the default locale.
            setXmlDate(ap.evalXPathToString(), "dd.MM.yyyy HH:mm", Locale.getDefault());

            // Clears the XPath selection so the same AutoPilot can switch to element iteration.
            // Each iterate() moves the VTDNav cursor onto the next Resort element, so the vtdnav
            // calls in the loop work relative to that resort.
            ap.resetXPath();
            ap.selectElement("Import");

            // read all data for all resorts
            ap.selectElement("Resort");
            while (ap.iterate()) {
                // getNodeText is inherited and is called here while the cursor sits on the Resort
                // element.
                String resortId = getNodeText(ap, "resortId");
                String resortName = getNodeText(ap, "resortName");

                // A resort with a null or empty id is skipped entirely, including its element
                // groups.
                if (resortId != null && !"".equals(resortId)) {
                    // resortName is set only when a resort is first created. A later feed with a
                    // new name for the same id leaves the old name.
                    InfoSnowResort resort = infoSnowModel.getResortById(resortId);
                    if (resort == null) {
                        resort = new InfoSnowResort();
                        resort.setResortId(resortId);
                        resort.setResortName(resortName);
                        infoSnowModel.addResort(resort);
                    }

                    // Reset all groups in resort data element
                    resort.resetResort();

                    // Get Daily Slopes Length
                    String dailySlopesLength = getNodeText(ap, "SKDailySlopes");
                    if (dailySlopesLength != null && !"".equals(dailySlopesLength)) {
                        // After the reset the sum starts at 0, so text "42" gives 42. Non-numeric
                        // text throws NumberFormatException.
                        resort.setDailySlopesLength(resort.getDailySlopesLength() + Integer.parseInt(dailySlopesLength));
                    }

                    // Get Daily Slopes Open Length
                    String dailySlopesOpenLength = getNodeText(ap, "SKDailySlopesOpen");
                    if (dailySlopesOpenLength != null && !"".equals(dailySlopesOpenLength)) {
                        resort.setDailySlopesOpenLength(resort.getDailySlopesOpenLength()
                                + Integer.parseInt(dailySlopesOpenLength));
                    }

                    // Get Number of Facilities
                    String dailyNumberOfFacilities = getNodeText(ap, "SKDailyNumberOfFacilities");
                    if (dailyNumberOfFacilities != null && !"".equals(dailyNumberOfFacilities)) {
                        resort.setDailyNumberOfFacilities(resort.getDailyNumberOfFacilities()
                                + Integer.parseInt(dailyNumberOfFacilities));
                    }

                    // Get Number of Facilities Open
                    String dailyNumberOfOpenFacilities = getNodeText(ap, "SKDailyNumberOfOpenFacilities");
                    if (dailyNumberOfOpenFacilities != null && !"".equals(dailyNumberOfOpenFacilities)) {
                        resort.setDailyNumberOfOpenFacilities(resort.getDailyNumberOfOpenFacilities()
                                + Integer.parseInt(dailyNumberOfOpenFacilities));
                    }

                    // Read all element groups of the current resort.
                    if (vtdnav.toElement(VTDNav.FC, "ElementGroup")) {
                        do {
                            // Reads the name attribute of the current ElementGroup. Names other
                            // than the five below are skipped.
                            String elementGroupName = getAttributeText(ap, "name");

                            if ("ANLAGE".equals(elementGroupName)) {
                                readStatusOfXmlElements(ap, resort.facilities, facilityOpenStatusList, getDefaultLiftState());
                            } else if ("SKIPISTE".equals(elementGroupName)) {
                                readStatusOfXmlElements(ap, resort.slopes, slopeOpenStatusList, getDefaultSlopeState());
                            } else if ("WANDERWEG".equals(elementGroupName)) {
                                // WANDERWEG elements fill the biketrails group, filtered by type
                                // in readStatusOfHikingBiking.
                                readStatusOfHikingBiking(ap, resort.biketrails, hikingBikingOpenStatusList, getDefaultBikeState());
                            } else if ("RESTAURANT".equals(elementGroupName)) {
                                readStatusOfXmlElements(ap, resort.restaurants, restaurantOpenStatusList, getDefaultRestaurantState());
                            } else if ("PLS".equals(elementGroupName)) {
                                readParkings(ap, resort);
                            }
                        } while (vtdnav.toElement(VTDNav.NS, "ElementGroup"));
                        vtdnav.toElement(VTDNav.P);
                    }
                }

                // Runs for every Resort element, skipped ones included, so the name may be null.
                FenraviaLog.d("Parsed resort " + resortName);
            }

            // Runs once after all resorts are read, and works on the whole infoSnowModel,
            // including resorts kept from earlier feeds.
            succeeded = applyInfoSnowModelToFenraviaModel(model);

        } catch (XPathParseException ex) {
            FenraviaLog.w(ex, "");
        } catch (NavException ex) {
            FenraviaLog.w(ex, "");
        }

        return succeeded;
    }

    /**
     * For each Element child with a non-empty Id, finds the first parking definition whose resort
     * ident and parking ident both match. It sets that definition's type and status from TypID and
     * StatusID and adds it to the resort. break limits each element to one definition. Elements
     * with no match are ignored. Because resetResort empties parkings first, definitions do not
     * pile up across parses.
     */
    private void readParkings(AutoPilot ap, InfoSnowResort resort) throws NavException {
        String id;
        String typeId;
        String status;

        VTDNav vtdnav = ap.getNav();
        Integer parkingId;

        if (vtdnav.toElement(VTDNav.FC, "Element")) {
            do {
                id = getNodeText(ap, "Id");

                if(isStringValid(id)) {
                    // Throws NumberFormatException when a non-empty Id is not numeric.
                    parkingId = Integer.parseInt(id);
                    FenraviaLog.d("Looking for parking with id " + parkingId);
                    
                    for (IInfoSnowParkingDefinition parking: parkingConfig) {
                        FenraviaLog.d("Comparing parking with id " + parkingId + " with id " + parking.getParkingIdent());
                        // Compares the resort ident through its string form, so an ident of 12
                        // matches resortId "12" but not "012".
                        if (parking.getResortIdent().toString().equals(resort.getResortId())
                                && parking.getParkingIdent().equals(parkingId)){
                            typeId = getNodeText(ap, "TypID");
                            status = getNodeText(ap, "StatusID");

                            // A matched element with an empty or missing TypID or StatusID makes
                            // parseInt throw NumberFormatException.
                            parking.setParkingType(IInfoSnowParkingDefinition.InfoSnowParkingType.get(Integer.parseInt(typeId)));
                            parking.setParkingStatus(IInfoSnowParkingDefinition.InfoSnowParkingStatus.get(Integer.parseInt(status)));

                            resort.parkings.add(parking);
                            
                            break;
                        }
                    }
                }
            } while (vtdnav.toElement(VTDNav.NS, "Element"));

            // go back to parent node
            vtdnav.toElement(VTDNav.P);
        }
    }
    
    /**
     * True for any non-null, non-empty text. Whitespace such as " " counts as valid.
     */
    private boolean isStringValid(String typeIdStr) {
        return (typeIdStr != null && !"".equals(typeIdStr));
    }

    /**
     * Visits each Element child of the current ElementGroup and ANDs the results. Since
     * readStatusOfXmlElement returns true, the result is true unless an exception is thrown.
     */
    private boolean readStatusOfXmlElements(AutoPilot ap, InfoSnowResortGroup resortGroup,
            Map<Integer, Integer> openStatusList, Integer defaultStatus) throws NavException {
        boolean succeeded = true;

        VTDNav vtdnav = ap.getNav();

        // P runs only inside this branch. If no Element child exists, the cursor stays on the
        // group, and moving to the parent would leave the ElementGroup sibling walk on the Resort.
        if (vtdnav.toElement(VTDNav.FC, "Element")) {
            do {
                succeeded &= readStatusOfXmlElement(ap, resortGroup, openStatusList, defaultStatus);
            } while (vtdnav.toElement(VTDNav.NS, "Element"));

            // go back to parent node
            vtdnav.toElement(VTDNav.P);
        }

        return succeeded;
    }

    /**
     * Records only elements whose TypID parses to 60 (mountain bike). An element with TypID "12"
     * (hiking trail), or with no TypID, is neither counted nor stored.
     */
    private boolean readStatusOfHikingBiking(AutoPilot ap, InfoSnowResortGroup resortGroup,
            Map<Integer, Integer> openStatusList, Integer defaultStatus) throws NavException {
        boolean succeeded = true;

        VTDNav vtdnav = ap.getNav();

        String typeIdStr;
        Integer typeId;

        if (vtdnav.toElement(VTDNav.FC, "Element")) {
            do {
                typeIdStr = getNodeText(ap, "TypID");

                if (typeIdStr != null && !"".equals(typeIdStr)) {
                    // A non-numeric TypID throws NumberFormatException and ends the whole parse.
                    typeId = Integer.parseInt(typeIdStr);
                    if (InfoSnowHikingBikingType.INSN_HIBI_TYPE_MOUNTAIN_BIKE.getValue().equals(typeId)) {
                        succeeded &= readStatusOfXmlElement(ap, resortGroup, openStatusList, defaultStatus);
                    }
                }

            } while (vtdnav.toElement(VTDNav.NS, "Element"));

            // go back to parent node
            vtdnav.toElement(VTDNav.P);
        }

        return succeeded;
    }

    /**
     * Reads id and status of the current element into the given group.
     * 
     * @param ap
     *            XML navigator
     * @param resortGroup
     *            Group collecting the map/element ids and their states
     * @param openStatusList
     *            List of all possible open/enabled states
     * @param defaultStatus
     *            Default state for this infosnow type
     * @return always true
     * @throws NavException
     *             if navigating the XML document fails
     */
    private boolean readStatusOfXmlElement(AutoPilot ap, InfoSnowResortGroup resortGroup,
            Map<Integer, Integer> openStatusList, Integer defaultStatus) throws NavException {
        boolean succeeded = true;

        String identStr;
        String statusStr;
        // Starts at the default so an element without StatusID is still stored, with the default
        // code.
        Integer statusValue = defaultStatus;

        identStr = getNodeText(ap, "Id");
        // Don't add elements with an empty id
        if (identStr != null && !"".equals(identStr)) {
            // Counted before the status is read, so the total includes elements that have no
            // StatusID.
            resortGroup.numberOfElements++;

            statusStr = getNodeText(ap, "StatusID");
            if (statusStr != null && !"".equals(statusStr)) {
                statusValue = Integer.parseInt(statusStr);
                // For slopes, StatusID "10" is not in {0, 8}: it is stored as 10 and not counted
                // open. "0" (no info) is counted open.
                if (openStatusList.containsKey(statusValue)) {
                    resortGroup.numberOfElementsOpen++;
                }
            }

            // A repeated Id overwrites the earlier status, so the last element with that Id wins.
            resortGroup.elementStatusMap.put(identStr, statusValue);
        }

        return succeeded;
    }

    /**
     * For every resort, looks up each stored id in every map info from the inherited
     * collectMapInformation. It sets every matching way to OPEN if the stored status is in the
     * group's open set, otherwise CLOSED. Only facilities, slopes and biketrails reach map ways.
     * The not-found message is logged once per map info that lacks the id, so with two maps and an
     * id known to one of them, one message appears. Always returns true.
     */
    private boolean applyInfoSnowModelToFenraviaModel(Model model) {
        boolean succeeded = true;

        List<AbstractDataApiProvider.DataApiMapInfo> mapInfos = collectMapInformation(model);

        for (InfoSnowResort resort : infoSnowModel.resorts) {
            for (Map.Entry<String, Integer> liftInfo : resort.facilities.elementStatusMap.entrySet()) {
                for (AbstractDataApiProvider.DataApiMapInfo mapInfo : mapInfos) {
                    List<MapWay> lifts = mapInfo.getLifts(liftInfo.getKey());

                    if (lifts != null) {
                        for(MapWay lift : lifts) {
                            // A stored lift status of 3 gives CLOSED. A status of 1, including the
                            // default when StatusID was missing, gives OPEN.
                            lift.setWayStatus(facilityOpenStatusList.containsKey(liftInfo.getValue()) ? MapWay.MapWayStatus.OPEN
                                    : MapWay.MapWayStatus.CLOSED);
                        }
                    } else {
                        dumpNotFoundMessage(liftInfo.getKey(), "Lift");
                    }
                }
            }

            for (Map.Entry<String, Integer> slopeInfo : resort.slopes.elementStatusMap.entrySet()) {
                for (AbstractDataApiProvider.DataApiMapInfo mapInfo : mapInfos) {
                    List<MapWay> slopes = mapInfo.getSlopes(slopeInfo.getKey());

                    if (slopes != null) {
                        for(MapWay slope : slopes) {
                            // Slope status 8, or 0 (no info), gives OPEN. Status 10 to 15 gives
                            // CLOSED.
                            slope.setWayStatus(slopeOpenStatusList.containsKey(slopeInfo.getValue()) ? MapWay.MapWayStatus.OPEN
                                : MapWay.MapWayStatus.CLOSED);
                        }
                    } else {
                        dumpNotFoundMessage(slopeInfo.getKey(), "Piste");
                    }
                }
            }

            for (Map.Entry<String, Integer> bikeInfo : resort.biketrails.elementStatusMap.entrySet()) {
                for (AbstractDataApiProvider.DataApiMapInfo mapInfo : mapInfos) {
                    List<MapWay> bikePaths = mapInfo.getSlopes(bikeInfo.getKey());

                    if (bikePaths != null) {
                        for(MapWay bikePath : bikePaths) {
                            // Only type-60 elements reach this map, so other trail types keep
                            // whatever status their ways already had.
                            bikePath.setWayStatus(hikingBikingOpenStatusList.containsKey(bikeInfo.getValue()) ? MapWay.MapWayStatus.OPEN : MapWay.MapWayStatus.CLOSED);
                        }
                    } else {
                        dumpNotFoundMessage(bikeInfo.getKey(), "Hike/Bike");
                    }

                }
            }
        }

        return succeeded;
    }

    /**
     * Sums across every resort in the model, resorts kept from earlier feeds included. Each resort
     * counts every element with a non-empty Id.
     */
    public int calculateTotalNumberOfFacilities() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getFacilities().getNumberOfElements();
        }
        return result;
    }

    /**
     * Counts only elements whose StatusID was present and open. Three slopes, one with no StatusID
     * and two with "8", give a total of 3 and an open count of 2, although all three are OPEN on
     * the map.
     */
    public int calculateTotalNumberOfFacilitiesOpen() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getFacilities().getNumberOfElementsOpen();
        }
        return result;
    }

    public int calculateTotalNumberOfSlopes() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getSlopes().getNumberOfElements();
        }
        return result;
    }

    public int calculateTotalNumberOfSlopesOpen() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getSlopes().getNumberOfElementsOpen();
        }
        return result;
    }

    /**
     * Only mountain-bike elements (type 60) are counted here.
     */
    public int calculateTotalNumberOfBiketrails() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getBiketrails().getNumberOfElements();
        }
        return result;
    }

    public int calculateTotalNumberOfBiketrailsOpen() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getBiketrails().getNumberOfElementsOpen();
        }
        return result;
    }

    /**
     * Restaurant counts come only from RESTAURANT groups and do not affect map ways.
     */
    public int calculateTotalNumberOfRestaurants() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getRestaurants().getNumberOfElements();
        }
        return result;
    }

    public int calculateTotalNumberOfRestaurantsOpen() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getRestaurants().getNumberOfElementsOpen();
        }
        return result;
    }

    /**
     * Sums the SK daily figures, which are independent of the element counts. A resort whose feed
     * omits them adds 0.
     */
    public int calculateDailySlopesLength() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getDailySlopesLength();
        }
        return result;
    }

    public int calculateDailySlopesOpenLength() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getDailySlopesOpenLength();
        }
        return result;
    }

    /**
     * Based on SKDailyNumberOfFacilities, not on counted ANLAGE elements, so it can differ from
     * calculateTotalNumberOfFacilities.
     */
    public int calculateDailyNumberOfFacilities() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getDailyNumberOfFacilities();
        }
        return result;
    }

    /**
     * Sums SKDailyNumberOfOpenFacilities as reported in the feed.
     */
    public int calculateDailyOpenFacilities() {
        int result = 0;
        for (InfoSnowResort resort : infoSnowModel.resorts) {
            result += resort.getDailyNumberOfOpenFacilities();
        }
        return result;
    }

    /**
     * Returns the collection passed to the constructor itself, with types and statuses as set by
     * the last parse.
     */
    public Collection<IInfoSnowParkingDefinition> getParkingDefinitions() {
        return parkingConfig;
    }

    /**
     * Returns null until a feed containing that resort id has been parsed.
     */
    public InfoSnowResort getResortById(String id) {
        return infoSnowModel.getResortById(id);
    }
}
