/*
 * Holds one parking site as read from configuration: the identity and location fields are final
 * and set in the constructor, while status and type start as null and change only through their
 * setters.
 */
package ch.ntb.fenravia.infosnow;

import ch.ntb.fenravia.base.model.GeoLocation;

public final class InfoSnowInfoSnowParking implements IInfoSnowParkingDefinition {

	private final Integer resortIdent;
	private final String resortName;
	private final Integer parkingIdent;
	private final String parkingName;
	private final String shortName;
	private final GeoLocation location;
	/**
	 * Null until setParkingStatus is called, and parkingType likewise until setParkingType is
	 * called, because the constructor sets neither.
	 */
	private InfoSnowParkingStatus parkingStatus;
	private InfoSnowParkingType parkingType;

	public InfoSnowInfoSnowParking(Integer resortIdent, String resortName,
			Integer parkingIdent, String parkingName, String shortName,
			GeoLocation location) {
		this.resortIdent = resortIdent;
		this.resortName = resortName;
		this.parkingIdent = parkingIdent;
		this.parkingName = parkingName;
		this.shortName = shortName;
		this.location = location;
	}

	public Integer getResortIdent() {
		return resortIdent;
	}

	public String getResortName() {
		return resortName;
	}

	public Integer getParkingIdent() {
		return parkingIdent;
	}

	public String getParkingName() {
		return parkingName;
	}

	public GeoLocation getLocation() {
		return location;
	}

	public InfoSnowParkingType getParkingType() {
		return parkingType;
	}

	public String getShortName() {
		return shortName;
	}

	@Override
	public String toString() {
		// Gives each name followed by its ident in parentheses, then the location's own string,
		// e.g. "Resort (7), Deck (12), " plus the location.
		return String.format("%s (%s), %s (%s), %s", resortName, resortIdent,
				parkingName, parkingIdent, location);
	}

	@Override
	public void setParkingType(InfoSnowParkingType parkingType) {
		this.parkingType = parkingType;
	}

	@Override
	public InfoSnowParkingStatus getParkingStatus() {
		return parkingStatus;
	}

	@Override
	public void setParkingStatus(InfoSnowParkingStatus parkingStatus) {
		this.parkingStatus = parkingStatus;
	}

}
