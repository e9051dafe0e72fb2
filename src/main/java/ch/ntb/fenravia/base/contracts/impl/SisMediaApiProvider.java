package ch.ntb.fenravia.base.contracts.impl;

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

/**
 * Reads a resort status XML document with the VTD-XML AutoPilot. Lift and slope ID/STATUS pairs
 * are collected into sisMediaModel, then applied as OPEN or CLOSED to the MapWay objects from
 * collectMapInformation. The order is fixed: reset the model, read lifts, read slopes, apply. Each
 * step runs only if the previous ones succeeded, because they are joined with &&. The publication
 * date is read afterwards in every case and does not affect the returned flag.
 */
public class SisMediaApiProvider extends AbstractXmlApiProvider {

	/**
	 * Status codes as they appear in the feed's STATUS values; getValue returns the number for
	 * comparison with parsed values.
	 */
	public enum SisMediaFacilityStatus {
		SIS_FAC_DARK (0),
		SIS_FAC_CLOSED (1),
		SIS_FAC_OPEN (2),
		SIS_FAC_IN_PREPARATION (3),
		SIS_FAC_CLOSED_DANGER_OF_STORM (4),
		SIS_FAC_END_OF_SEASON (5),
		SIS_FAC_CLOSED_DANGER_OF_AVALANCHES (7),
		SIS_FAC_CLOSED_TEMPORARELY (8);

		private Integer value;
		private SisMediaFacilityStatus(Integer value) {
			this.value = value;
		}
		public Integer getValue() {
			return value;
		}
	}

	public enum SisMediaSlopeStatus {
		SIS_SLO_DARK (0),
		SIS_SLO_CLOSED (1),
		SIS_SLO_OPEN (2),
		SIS_SLO_IN_PREPARATION (3),
		SIS_SLO_CLOSED_DANGER_OF_STORM (4),
		SIS_SLO_END_OF_SEASON (5),
		SIS_SLO_FRESHLY_PREPARED (6),
		SIS_SLO_NOT_MARKED_NOT_CONTROLLED(7),
		SIS_SLO_CLOSED_TEMPORARELY (8);

		private Integer value;
		private SisMediaSlopeStatus(Integer value) {
			this.value = value;
		}
		public Integer getValue() {
			return value;
		}
	}

	/**
	 * Maps each external ID from the feed to its numeric status code. resetSisMediaModel replaces
	 * both maps, so a reset drops all entries of the previous run.
	 */
	public static class SisMediaModel {
		private Map<String, Integer> liftStatusMap;
		private Map<String, Integer> slopeStatusMap;

		public SisMediaModel() {
			resetSisMediaModel();
		}

		public void resetSisMediaModel() {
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
	 * One instance is kept per provider and reset at the start of each doXmlWork, so its maps hold
	 * only the most recently parsed document.
	 */
	private SisMediaModel sisMediaModel = new SisMediaModel();

	public SisMediaApiProvider(String downloadPath, String dataUrl) {
		super(downloadPath, dataUrl, "");
	}

	/**
	 * Used when a lift entry has an ID but an empty or missing STATUS, so such a lift counts as
	 * open. It is protected so a subclass can choose another default.
	 */
	protected Integer getDefaultLiftState() {
		return SisMediaFacilityStatus.SIS_FAC_OPEN.getValue();
	}

	protected Integer getDefaultSlopeState() {
		return SisMediaSlopeStatus.SIS_SLO_OPEN.getValue();
	}

	@Override
	protected boolean doXmlWork(VTDNav vn, Model model) {
		boolean succeeded = true;

		sisMediaModel.resetSisMediaModel();
		AutoPilot ap = new AutoPilot(vn);

		succeeded = succeeded && readStatusMap(ap,
				sisMediaModel.getLiftStatusMap(), "/RESORT/LIFTE", "LIFT",
				getDefaultLiftState());

		succeeded = succeeded && readStatusMap(ap,
				sisMediaModel.getSlopeStatusMap(), "/RESORT/PISTEN", "ROUTE",
				getDefaultSlopeState());

		succeeded = succeeded && applySisMediaModelToFenraviaModel(model);

		try {
			ap.selectXPath("/RESORT/AUSGABE");
			// The date is built only if the text splits into exactly three comma-separated parts.
			// It joins the second part with the third after replacing " Zustand: " by a space,
			// then parses the result with a German-locale pattern.
			String[] parts = ap.evalXPathToString().split(",");
			if (parts.length == 3) {
				String date = parts[1] + parts[2].replace(" Zustand: ", " ");
				this.setXmlDate(date, "dd. MMMM yyyy HH.mm", Locale.GERMAN);
			}
		} catch (XPathParseException e) {
			FenraviaLog.e("could not get /RESORT/AUSGABE: " + e.getMessage());
		}

		return succeeded;
	}

	private boolean applySisMediaModelToFenraviaModel(Model model) {
		boolean succeeded = true;

		List<DataApiMapInfo> mapInfos = collectMapInformation(model);

		// Each map info is searched for each ID. If an ID is missing from one map info, that
		// produces a message even when another map info does hold the way.
		for (Map.Entry<String, Integer> liftStatusEntry : sisMediaModel.getLiftStatusMap().entrySet()) {
			for (DataApiMapInfo dataApiMapInfo : mapInfos) {
				List<MapWay> ways = dataApiMapInfo.getLifts(liftStatusEntry.getKey());
				if (ways != null) {
					for (MapWay way : ways) {
						// Only the open code gives OPEN; every other lift code, including an
						// unknown one, gives CLOSED.
						way.setWayStatus(liftStatusEntry.getValue() == SisMediaFacilityStatus.SIS_FAC_OPEN.getValue() ? MapWay.MapWayStatus.OPEN : MapWay.MapWayStatus.CLOSED);
					}
				}
				else {
					dumpNotFoundMessage(liftStatusEntry.getKey(), "Lift");
				}
			}
		}

		for (Map.Entry<String, Integer> slopeStatusEntry : sisMediaModel.getSlopeStatusMap().entrySet()) {
			for (DataApiMapInfo dataApiMapInfo : mapInfos) {
				List<MapWay> ways = dataApiMapInfo.getSlopes(slopeStatusEntry.getKey());
				if (ways != null) {
					for (MapWay way : ways) {
						// For slopes, freshly prepared (6) is also reported as OPEN.
						way.setWayStatus(slopeStatusEntry.getValue() == SisMediaSlopeStatus.SIS_SLO_OPEN.getValue() || slopeStatusEntry.getValue() == SisMediaSlopeStatus.SIS_SLO_FRESHLY_PREPARED.getValue() ? MapWay.MapWayStatus.OPEN : MapWay.MapWayStatus.CLOSED);
					}
				}
				else {
					dumpNotFoundMessage(slopeStatusEntry.getKey(), "Piste");
				}
			}
		}

		// Nothing in this method sets the flag to false, so it always returns true.
		return succeeded;
	}

	@Override
	public void processMessageApi() {

	}
	

	/**
	 * Returns false on any VTD-XML parse, evaluation or navigation error; entries read before the
	 * error stay in statusMap. For each element matching the XPath, it walks the children named
	 * childNodeName and reads each child's ID and STATUS text. Entries without an ID are skipped,
	 * and a repeated ID overwrites the earlier status. A STATUS that is not an integer makes
	 * parseInt throw NumberFormatException, which is not caught here.
	 */
	private boolean readStatusMap(AutoPilot ap,
								  Map<String, Integer> statusMap, String xPathExpressionForElement,
								  String childNodeName, Integer defaultStatus) {
		boolean succeeded;
		try {
			// position to the main node of list
			succeeded = true;
			ap.selectXPath(xPathExpressionForElement);

			// as long as found new node
			while (ap.evalXPath() != -1) {
				VTDNav vn = ap.getNav();
				if (vn.toElement(VTDNav.FIRST_CHILD, childNodeName)) {
					do {
						String externalIdent;
						Integer statusValue = defaultStatus;

						externalIdent = getNodeText(ap, "ID");
						if ((externalIdent != null) && (!"".equals(externalIdent))) {
							String statusStr = getNodeText(ap, "STATUS");
							if ((statusStr != null) && (!"".equals(statusStr))) {
								statusValue = Integer.parseInt(statusStr);
							}
							statusMap.put(externalIdent, statusValue);
						}
					} while (vn.toElement(VTDNav.NEXT_SIBLING, childNodeName));
				}

				// Moves the cursor up one level before evalXPath searches for the next matching
				// element.
				vn.toElement(VTDNav.PARENT);
			}
		} catch (XPathParseException e) {
			FenraviaLog.w(e, "");
			succeeded = false;
		} catch (XPathEvalException e) {
			FenraviaLog.w(e, "");
			succeeded = false;
		} catch (NavException e) {
			FenraviaLog.w(e, "");
			succeeded = false;
		}

		return succeeded;
	}

	/**
	 * Called by the base class; this provider keeps no messages, so there is nothing to process.
	 */
	@Override
	protected void processMessageXmlFile() {
		// This provider does not support messages.
	}

}
