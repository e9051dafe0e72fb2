/*
 * Holds a named tour made of TourTipPoi entries, an int array of poi references and two flags
 * about its pois, both starting as true. The three lookup methods share one linear scan,
 * findTourTipPoiInternal, which packs the first entry whose wrapped point of interest equals the
 * given one, and its 1-based position, into a FindResult. The entries array starts as null, so
 * setTourTipPois must run before any lookup with a non-null poi.
 */
package ch.ntb.fenravia.base.model;

public class TourTip
{
    private int id;
    private String name;
    private String descripion;
    private TourTipPoi[] tourTipPois;
    private String imagePath;
    boolean isThemeTrail;

    int[] poiReferences;
    boolean containsOnlyValidPois;
    boolean containsOnlyNavigationPois;

    public TourTip(String name)
    {
        this.name = name;
        tourTipPois = null;
        poiReferences = null;
        containsOnlyNavigationPois = true;
        containsOnlyValidPois = true;
    }

    public TourTipPoi[] getTourTipPois()
    {
        return tourTipPois;
    }

    public void setTourTipPois(TourTipPoi[] _tourTipPois)
    {
        tourTipPois = _tourTipPois;
    }

    public int[] getPoiReferences()
    {
        return poiReferences;
    }

    /**
     * Unboxes the ids into a new int array of the same length; a null array or a null element
     * throws NullPointerException.
     */
    public void setPoiReferences(Integer[] _poiReferences)
    {
        int[] tmp = new int[_poiReferences.length];
        for (int i = 0; i < _poiReferences.length; i++)
            tmp[i] = _poiReferences[i].intValue();
        poiReferences = tmp;
    }

    public Boolean getContainsOnlyValidPois()
    {
        return containsOnlyValidPois;
    }

    /**
     * The field is a primitive boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setContainsOnlyValidPois(Boolean _containsOnlyValidPois)
    {
        containsOnlyValidPois = _containsOnlyValidPois;
    }

    public boolean isContainsOnlyNavigationPois()
    {
        return containsOnlyNavigationPois;
    }

    public void setContainsOnlyNavigationPois(boolean _containsOnlyNavigationPois)
    {
        containsOnlyNavigationPois = _containsOnlyNavigationPois;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public String getDescripion()
    {
        return descripion;
    }

    public void setDescripion(String descripion)
    {
        this.descripion = descripion;
    }

    public boolean isThemeTrail()
    {
        return isThemeTrail;
    }

    public void setThemeTrail(boolean isThemeTrail)
    {
        this.isThemeTrail = isThemeTrail;
    }

    public boolean containsPoi(PointOfInterest _poi)
    {
        return findTourTipPoiInternal(_poi).tourTipPoi != null;
    }

    public int findIndexOfPoi(PointOfInterest _poi)
    {
        // The position counts array slots from 1, not the entry's own indexInTourTip; -1 means not
        // found.
        return findTourTipPoiInternal(_poi).index;
    }

    public TourTipPoi findTourTipPoi(PointOfInterest _poi)
    {
        return findTourTipPoiInternal(_poi).tourTipPoi;
    }

    /**
     * Searches the tour tip pois for the given poi. The index in the result is
     * 1-based, or -1 if the poi was not found.
     */
    private FindResult findTourTipPoiInternal(PointOfInterest _poi)
    {
        FindResult result = new FindResult();
        if (_poi != null)
        {
            // Starting at 1 makes a match in the first slot report 1 and one in the third slot
            // report 3.
            int counter = 1;
            for (TourTipPoi tourTipPoi : getTourTipPois())
            {
                if (_poi.equals(tourTipPoi.getPointOfInterest()))
                {
                    result.tourTipPoi = tourTipPoi;
                    result.index = counter;
                    return result;

                }
                counter++;
            }
            return result;
        }
        return result;
    }

    /**
     * Its defaults, null and -1, are the not-found result, returned unchanged when the poi is null
     * or no entry matches.
     */
    class FindResult
    {
        TourTipPoi tourTipPoi = null;
        int index = -1;

    }

}
