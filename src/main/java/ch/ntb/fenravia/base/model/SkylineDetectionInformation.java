package ch.ntb.fenravia.base.model;

/**
 * Holds two descriptor arrays, each paired with an angle array. The arrays are stored by
 * reference, so changing them from outside also changes what this object returns.
 */
public class SkylineDetectionInformation
{
    float[] panoramaAngles1;
    float[] panoramaAngles2;
    int[] panoramaDescriptors1;
    int[] panoramaDescriptors2;

    /**
     * Creates a SkylineDetectionInformation element
     */
    public SkylineDetectionInformation()
    {
        init();
    }

    private void init()
    {

    }

    /**
     * This method stores two sets of panorama descriptors together with their
     * angles.
     * 
     * @param panoramaDescriptors1
     *            The first set of panorama descriptors
     * @param panoramaAngles1
     *            The angles belonging to the first set of descriptors
     * @param panoramaDescriptors2
     *            The second set of panorama descriptors
     * @param panoramaAngles2
     *            The angles belonging to the second set of descriptors
     */
    public void initWithPanoramaDescriptors1(int[] panoramaDescriptors1, float[] panoramaAngles1, int[] panoramaDescriptors2, float[] panoramaAngles2)
    {
        // Nothing checks that each descriptor array has the same length as its angle array.
        this.panoramaDescriptors1 = panoramaDescriptors1;
        this.panoramaAngles1 = panoramaAngles1;
        this.panoramaDescriptors2 = panoramaDescriptors2;
        this.panoramaAngles2 = panoramaAngles2;
    }

    public int[] getPanoramaDescriptors1()
    {
        return panoramaDescriptors1;
    }

    public float[] getPanoramaAngles1()
    {
        return panoramaAngles1;
    }

    public int[] getPanoramaDescriptors2()
    {
        return panoramaDescriptors2;
    }

    public float[] getPanoramaAngles2()
    {
        return panoramaAngles2;
    }
}
