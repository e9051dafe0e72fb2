package ch.ntb.fenravia.base.model;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an interesting building, sight, etc. (so an arbitrary
 * point on the earth).
 * 
 */
public class PointOfInterest extends GeoLocation implements IDuplexSearchItem
{
    /**
     * The id stays 0 until setId is called, and toString prints it as it is.
     */
    private int id;
    private String name;
    private String descripion;
    private String desctiptoinPath;
    private String imagePath;
    private String imageThumbNailPath;
    private String audioPath;
    private String phoneNumber;
    private String webSite;
    private String qrCodeUrl;

    /**
     * Panorama ids never repeat here, because addPanorama checks before adding. Theme ids may
     * repeat.
     */
    private List<Integer> panoramas;
    private List<Long> themes;

    /**
     * Creates a point of interest with a name at a given place defined by
     * latitude, longitude and altitude
     * 
     * @param _name
     *            The name of the point
     * @param _latitdude
     *            The latitude of the point
     * @param _longitude
     *            The longitude of the point
     * @param _altitdue
     *            The altitude of the point
     */
    public PointOfInterest(String _name, double _latitdude, double _longitude, float _altitdue)
    {
        super(_latitdude, _longitude, _altitdue);
        name = _name;
        panoramas = new ArrayList<Integer>();
        themes = new ArrayList<Long>();
        // The log call runs for every instance, so building many points writes many lines.
        FenraviaLog.d("%s %s", "create Point of Interest:", _name);
    }

    public void addTheme(long _themeID)
    {
        // Duplicates are not filtered, so getThemesCount counts a theme once for each time it was
        // added.
        themes.add(_themeID);
    }

    public boolean hasTheme(long _themeID)
    {
        return themes.contains(_themeID);
    }

    public Iterable<Long> getThemes()
    {
        // This returns the live list and not a copy, so a caller that casts it back to a List can
        // change the themes.
        return themes;
    }

    public int getThemesCount()
    {
        return themes.size();
    }

    /**
     * returns the name of the point of interest
     * 
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * sets the name of the point of interest
     * 
     * @param name
     *            The name of the point of interest
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * This method returns the reference to the audio file (file containing a
     * description)
     * 
     * @return path to the audio-file
     */
    public String getAudioPath()
    {
        return audioPath;
    }

    /**
     * Sets the reference of the audio file/path to the audio file
     * 
     * @param audioPath
     *            The new path/reference to the audio file
     */
    public void setAudioPath(String audioPath)
    {
        // the text "null" stands for a missing value and is ignored
        if (!audioPath.equals("null"))
        {
            this.audioPath = audioPath;
        }
    }

    /**
     * This method returns a string containing a description
     * 
     * @return A description of this Point of Interest
     */
    public String getDescripion()
    {
        return descripion;
    }

    /**
     * This method sets the textual description for this point of interest
     * 
     * @param descripion
     *            The new description to use
     */
    public void setDescripion(String descripion)
    {
        this.descripion = descripion;
    }

    /**
     * This method returns the path to the file containing the description
     * 
     * @return Path to the file containing the description
     */
    public String getDesctiptoinPath()
    {
        return desctiptoinPath;
    }

    /**
     * Sets a reference to the file that contains a description of this point of
     * interest
     * 
     * @param desctiptoinPath
     *            The new path/reference to the file storing the description
     */
    public void setDesctiptoinPath(String desctiptoinPath)
    {
        this.desctiptoinPath = desctiptoinPath;
    }

    /**
     * This method returns the string representing a filepath/link to the image
     * of the point of interest
     * 
     * @return the filepath/link representing the image of the point of interest
     */
    public String getImagePath()
    {
        return imagePath;
    }

    /**
     * This method sets the path for the poi image
     * 
     * @param imagePath
     *            The path to the new image (on the local system)
     */
    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    /**
     * This method adds a panorama id (from which the poi can be viewd using the
     * app) to the current poi
     * 
     * @param panorama
     *            The id of the panorama to store
     */
    public void addPanorama(int panorama)
    {
        if (!panoramas.contains(panorama))
        {
            panoramas.add(panorama);
        }
    }

    /**
     * This methods checks, if the given id of a panoram is stored to be one of
     * the "locations" where the POI could be viewed.
     * 
     * @param panoramaID
     *            The id of the panorama if is to check
     * @return <code> true </code> if the poi is think to be viewable from the
     *         given panorama. <code> false </code> otherwise
     */
    public boolean isVisibleFromPanorama(int panoramaID)
    {
        return panoramas.contains(panoramaID);
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        // A null argument throws a NullPointerException, and the text "null" leaves the stored
        // value as it was.
        if (!phoneNumber.equals("null"))
        {
            this.phoneNumber = phoneNumber;
        }
    }

    public String getWebSite()
    {
        return webSite;
    }

    public void setWebSite(String webSite)
    {
        if (!webSite.equals("null"))
        {
            if (!webSite.startsWith("www.") && !webSite.startsWith("http://") && !webSite.startsWith("https://"))
            {
                webSite = "www." + webSite;
            }
            if (!webSite.startsWith("http://") && !webSite.startsWith("https://"))
            {
                webSite = "http://" + webSite;
            }
            this.webSite = webSite;
        }
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getImageThumbNailPath()
    {
        return imageThumbNailPath;
    }

    public void setImageThumbNailPath(String imageThumbNailPath)
    {
        this.imageThumbNailPath = imageThumbNailPath;
    }

    public String getQrCodeUrl()
    {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl)
    {
        // Like the other setters here, a null argument throws a NullPointerException and the text
        // "null" is ignored.
        if (!qrCodeUrl.equals("null"))
        {
            this.qrCodeUrl = qrCodeUrl;
        }
    }

    // START IDuplexSearchItem
    @Override
    public String getPrimarySearchText()
    {
        return getName();
    }

    @Override
    public String getSecondarySearchText()
    {
        // The description may be null if setDescripion was never called.
        return getDescripion();
    }

    @Override
    public String getResultText()
    {
        return getName();
    }
    // END IDuplexSearchItem

    public String toString()
    {
        int id = getId();
        // A missing name is printed as an empty string.
        String name = getName() == null ? "" : getName();
        double latitude = getLatitude();
        double longitude = getLongitude();
        double altitude = getAltitude();
        // The list's toString never returns null, so this fallback never applies.
        String s = themes.toString() == null ? "" : themes.toString();
        String message = String.format("{ POI |%d | %s | %f | %f | %f | %s }", id, name, latitude, longitude, altitude, s);
        return message;
    }
}
