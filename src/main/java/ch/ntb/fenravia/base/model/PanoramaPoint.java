/*
 * A panorama viewpoint: a `GeoLocation` plus image metadata such as name, id, pitch, view angles,
 * picture file names and skyline detection data. The horizontal view angle defaults to 360, and
 * the picture-name array must be created by `setArraySize` or the array setter before indexed
 * access. The constructor derives the heading of the panorama's left edge from a reference point
 * and keeps it in degrees within (-180, 180].
 */
package ch.ntb.fenravia.base.model;

public class PanoramaPoint extends GeoLocation {

    private String name;
    private float pitch;
    private int id;
    /**
     * Radians-to-degrees factor, about 57.2958.
     */
    private final float convertRadian2Degree = (180.0f / (float) Math.PI);
    private float verticalViewAngle;
    private float horizontalViewAngle = 360f;
    private String eighthundretPictureName;


    private float leftEdgeOrientationDeltaToNorth;
    private String[] savePicturesNames;

    private SkylineDetectionInformation skylineDetectionInformation;


    /**
     * The reference point is passed longitude first and then latitude, while the viewpoint itself
     * is passed latitude first. Altitude is an int.
     */
    public PanoramaPoint(String name,
                         double latitude,
                         double longitude,
                         int altitude,
                         float referencePointLongitude,
                         float referencePointLatitude,
                         float pitch,
                         float verticalViewAngle,
                         int id,
                         SkylineDetectionInformation skylineDetectionInformation) {
        super(latitude, longitude, altitude);

        this.name = name;
        this.pitch = pitch;
        this.id = id;
        this.verticalViewAngle = verticalViewAngle;
        this.skylineDetectionInformation = skylineDetectionInformation;

        GeoLocation tempGeolocation = new GeoLocation(referencePointLatitude, referencePointLongitude, 0f);
        // `calculateYaw` on the reference point gives the direction from this viewpoint toward the
        // reference point, relative to north, in [-π, π]. It is then converted to degrees. A
        // reference point due east gives +90.
        this.leftEdgeOrientationDeltaToNorth = convertRadian2Degree * tempGeolocation.calculateYaw(latitude, longitude);

        // The yaw is already in [-180, 180], so these two steps return most values unchanged, for
        // example -90 → 270 → -90. Only -180 changes, becoming 180, so the range ends as (-180,
        // 180].
        if (leftEdgeOrientationDeltaToNorth < 0f) {
            leftEdgeOrientationDeltaToNorth += 360;
        }
        if (leftEdgeOrientationDeltaToNorth > 180f) {
            leftEdgeOrientationDeltaToNorth -= 360;
        }
    }

    public String getName() {
        return name;
    }

    public float getLeftEdgeOrientationDeltaToNorth() {
        return leftEdgeOrientationDeltaToNorth;
    }

    public float getPitch() {
        return pitch;
    }

    /**
     * Needs the array to exist already, from `setArraySize` or `setSavePictureName(String[])`. An
     * index outside its length throws `ArrayIndexOutOfBoundsException`.
     */
    public void setSavePictureName(int index, String savePictureName) {
        savePicturesNames[index] = savePictureName;
    }

    /**
     * Stores the caller's array itself, so later indexed sets write into it.
     */
    public void setSavePictureName(String[] savePicturesNames) {
        this.savePicturesNames = savePicturesNames;
    }

    public int getLengthOfSavePicturesNameList() {
        return savePicturesNames.length;
    }

    public String getSavePicturesName(int index) {
        return savePicturesNames[index];
    }

    public float getVerticalViewAngle() {
        return verticalViewAngle;
    }

    /**
     * Replaces any earlier array with a new one of nulls, discarding names already set.
     */
    public void setArraySize(int size) {
        savePicturesNames = new String[size];
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getArraySize() {
        return savePicturesNames.length;
    }

    public int getId() {
        return id;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setId(int id) {
        this.id = id;
    }

    public String getEighthundretPictureName() {
        return eighthundretPictureName;
    }

    public void setEighthundretPictureName(String eighthundretPictureName) {
        this.eighthundretPictureName = eighthundretPictureName;
    }

    @SuppressWarnings("UnusedDeclaration")
    public String[] getSavePicturesNames() {
        return savePicturesNames;
    }

    public float getHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    public void setHorizontalViewAngle(float horizontalViewAngle) {
        this.horizontalViewAngle = horizontalViewAngle;
    }

    public SkylineDetectionInformation getSkylineDetectionInformation() {
        return skylineDetectionInformation;
    }
}
