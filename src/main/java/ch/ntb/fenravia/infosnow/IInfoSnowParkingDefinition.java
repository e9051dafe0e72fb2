/*
 * Describes one parking site of a resort: resort and parking identifiers and names, a location, a
 * short name, and a type and status that can be set later. Each nested enum maps a numeric ident
 * to a constant through its get method. The type enum holds drawable resource names and picks an
 * icon through the app's resource provider, choosing it from the current status.
 */
package ch.ntb.fenravia.infosnow;

import android.graphics.drawable.Drawable;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Gives information for InfoSnow around the provided Parking or ParkingHouse.
 * 
 * 
 */
public interface IInfoSnowParkingDefinition {
	/**
	 * Each constant holds its numeric ident and three drawable resource names: a default icon, one
	 * for unavailable states and one for free places.
	 */
	static enum InfoSnowParkingType {
		/** Parkplatz (Ident : 47) */
		INSN_PLS_TYPE_PARKING_PLACE(47, "img_parkplatz", "img_parkplatz_besetzt", "img_parkplatz_frei"), // "Parkplatz"
		/** Parkhaus (Ident : 165) */
		INSN_PLS_TYPE_PARKING_DECK(165, "img_parkhaus", "img_parkhaus_besetzt", "img_parkhaus_frei"); // "Parkhaus"

		private final Integer value;
		private final String defaultRess, closed, open;

		private InfoSnowParkingType(Integer value, String defaultRess, String closed, String open) {
			this.value = value;
			this.defaultRess = defaultRess;
			this.closed = closed;
			this.open = open;
		}

		public Integer getValue() {
			return value;
		}

		/**
		 * Linear scan over values(); an ident that matches no constant throws
		 * IllegalArgumentException instead of returning null, and a null id throws
		 * NullPointerException at id.equals.
		 */
		public static InfoSnowParkingType get(Integer id) {
			for (InfoSnowParkingType type : InfoSnowParkingType.values()) {
				if (id.equals(type.getValue())) {
					return type;
				}
			}

			throw new IllegalArgumentException("No value of InfoSnowParkingType was found for id '" + id + "'");
		}

		public Drawable getDrawable() {
			return AppContext.instance().getResourceProvider().getDrawableR(defaultRess);
		}
		
		/**
		 * Closed, occupied and out of service all show the closed icon, and vacancy shows the open
		 * icon. A null status throws NullPointerException in the enum switch, and the default
		 * branch falls back to the default icon for any constant not listed above.
		 */
		public Drawable getDrawable(InfoSnowParkingStatus parkingStatus) {
    		switch (parkingStatus) {
    		case INSN_PLS_CLOSED:
    		case INSN_PLS_OCCUPIED:
    		case INSN_PLS_OUT_OF_SERVICE:
    			return AppContext.instance().getResourceProvider().getDrawableR(closed);
    		case INSN_PLS_VACANCY:
    			return AppContext.instance().getResourceProvider().getDrawableR(open);
    		default: 
    			return getDrawable();
    		}
        }
	}

	static enum InfoSnowParkingStatus {
		/** Parking purpose is out of service (Ident : 0) */
		INSN_PLS_OUT_OF_SERVICE(0), // "Parkplatz wird nicht betrieben"
		/** Parking purpose is closed for business (Ident : 1) */
		INSN_PLS_CLOSED(1), // "Parkplatz geschlossen"
		/** Parking purpose is occupied (Ident : 2) */
		INSN_PLS_OCCUPIED(2), // "Parkplatz belegt"
		/** Parking purpose is vacancy (Ident : 3) */
		INSN_PLS_VACANCY(3); // "Parkplatz frei"

		private final Integer value;

		private InfoSnowParkingStatus(Integer value) {
			this.value = value;
		}

		public Integer getValue() {
			return value;
		}

		/**
		 * Same lookup as the type enum: ident 2 yields INSN_PLS_OCCUPIED, and an unknown ident
		 * such as 4 throws IllegalArgumentException.
		 */
		public static InfoSnowParkingStatus get(Integer id) {
			for (InfoSnowParkingStatus type : InfoSnowParkingStatus.values()) {
				if (id.equals(type.getValue())) {
					return type;
				}
			}

			throw new IllegalArgumentException("No value of InfoSnowParkingStatus was found for id '" + id + "'");
		}
	}

	Integer getResortIdent();

	String getResortName();

	Integer getParkingIdent();

	String getParkingName();

	GeoLocation getLocation();

	InfoSnowParkingType getParkingType();

	String getShortName();
	
	/**
	 * Status and type are the only settable properties; ParkingAdapter draws an icon only when
	 * both are non-null.
	 */
	InfoSnowParkingStatus getParkingStatus();
	void setParkingStatus(InfoSnowParkingStatus status);
	void setParkingType(InfoSnowParkingType type);

}
