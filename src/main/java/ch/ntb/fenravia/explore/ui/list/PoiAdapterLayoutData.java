package ch.ntb.fenravia.explore.ui.list;

/**
 * Plain holder of the resource ID names and colours a POI list adapter uses for its item layout.
 * It does no checking, so any ID name may be null until set, and every colour is 0 until its
 * setter runs.
 */
public class PoiAdapterLayoutData {

    /**
     * Each ID name is a resource name held as a String rather than a resolved int ID, so the user
     * of this class must look it up before inflating or finding views.
     */
    private String imageViewIDName;
    private String textViewIDName;
    private String backGroundIDName;
    private String imageContainerLayoutIDName;
    private String listItemHeader;

    /**
     * The numbered pairs of colours go with TwoColorListView, which reads the same four values
     * from layout attributes.
     */
    private int backgroundColor1;
    private int backgroundColor2;
    /**
     * Text colour 1 is meant to be read together with background colour 1, and colour 2 with
     * background colour 2.
     */
    private int textColor1;
    private int textColor2;

    /**
     * @return the imageViewIDName
     */
    public String getImageViewIDName() {
        return imageViewIDName;
    }

    /**
     * @param imageViewIDName the imageViewIDName to set
     */
    public void setImageViewIDName(String imageViewIDName) {
        this.imageViewIDName = imageViewIDName;
    }

    /**
     * @return the textViewIDName
     */
    public String getTextViewIDName() {
        return textViewIDName;
    }

    /**
     * @param textViewIDName the textViewIDName to set
     */
    public void setTextViewIDName(String textViewIDName) {
        this.textViewIDName = textViewIDName;
    }

    /**
     * @return the backGroundIDName
     */
    public String getBackGroundIDName() {
        return backGroundIDName;
    }

    /**
     * @param backGroundIDName the backGroundIDName to set
     */
    public void setBackGroundIDName(String backGroundIDName) {
        this.backGroundIDName = backGroundIDName;
    }

    /**
     * @return the imageContainerLayoutIDName
     */
    public String getImageContainerLayoutIDName() {
        return imageContainerLayoutIDName;
    }

    /**
     * @param imageContainerLayoutIDName the imageContainerLayoutIDName to set
     */
    public void setImageContainerLayoutIDName(String imageContainerLayoutIDName) {
        this.imageContainerLayoutIDName = imageContainerLayoutIDName;
    }

    /**
     * @return the listItemHeader
     */
    public String getListItemHeader() {
        return listItemHeader;
    }

    /**
     * @param listItemHeader the listItemHeader to set
     */
    public void setListItemHeader(String listItemHeader) {
        this.listItemHeader = listItemHeader;
    }

    /**
     * @return the backgroundColor1
     */
    public int getBackgroundColor1() {
        return backgroundColor1;
    }

    /**
     * @param backgroundColor1 the backgroundColor1 to set
     */
    public void setBackgroundColor1(int backgroundColor1) {
        this.backgroundColor1 = backgroundColor1;
    }

    /**
     * @return the backgroundColor2
     */
    public int getBackgroundColor2() {
        return backgroundColor2;
    }

    /**
     * @param backgroundColor2 the backgroundColor2 to set
     */
    public void setBackgroundColor2(int backgroundColor2) {
        this.backgroundColor2 = backgroundColor2;
    }

    /**
     * @param textColor1 the textColor1 to set
     */
    public void setTextColor1(int textColor1) {
        this.textColor1 = textColor1;
    }

    /**
     * @param textColor2 the textColor2 to set
     */
    public void setTextColor2(int textColor2) {
        this.textColor2 = textColor2;
    }

    /**
     * @return the textColor1
     */
    public int getTextColor1() {
        return textColor1;
    }

    /**
     * @return the textColor2
     */
    public int getTextColor2() {
        return textColor2;
    }
}
