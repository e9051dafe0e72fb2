/*
 * Pairs a point of interest with a time, kept as an unparsed string, and its index within a tour
 * tip; all three come from the constructor and can be replaced by setters.
 */
package ch.ntb.fenravia.base.model;

/**
 * The TourTipPoi wraps a PointOfInterest and adds a time as well as its index within the tour tip.
 * 
 */
public class TourTipPoi
{
    private PointOfInterest pointOfInterest;
    private String time;
    /**
     * The only constructor always overwrites this -1, so the stored index is whatever the caller
     * passes.
     */
    private int indexInTourTip = -1;

    public TourTipPoi(PointOfInterest _pointOfInterest, int _indexInTourTip, String _time)
    {
        pointOfInterest = _pointOfInterest;
        time = _time;
        indexInTourTip = _indexInTourTip;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public PointOfInterest getPointOfInterest()
    {
        return pointOfInterest;
    }

    public void setPointOfInterest(PointOfInterest pointOfInterest)
    {
        this.pointOfInterest = pointOfInterest;
    }

    public int getIndexInTourTip()
    {
        return indexInTourTip;
    }

    public void setIndexInTourTip(int indexInTourTip)
    {
        this.indexInTourTip = indexInTourTip;
    }
}
