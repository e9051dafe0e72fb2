/*
 * Carries four colours and five view-name strings from an activity to FenraviaThemeAdapter. The
 * adapter resolves the header name as a layout and the other names as view ids. It applies the two
 * colour pairs to even and odd rows.
 */
package ch.ntb.fenravia.explore.ui.gastro;

/**
 * Colours and resource-id names for FenraviaThemeAdapter. The id names are resolved later through the
 * resource provider, and colours default to 0 until set.
 */
public class FenraviaThemeAdapterLayoutData {
	
	/**
	 * Applied to rows at even positions; backgroundColor2 is used for odd ones.
	 */
	private int backgroundColor1;
	private int backgroundColor2;
	/**
	 * Name text colour for even rows, paired with backgroundColor1; textColor2 goes with odd rows.
	 */
	private int textColor1;
	private int textColor2;
	
	private String textViewIDName;
	/**
	 * The adapter looks this view up but hides it, and the container view, on every row.
	 */
	private String imageViewIDName;
	private String backGroundIDName;
	/**
	 * Names the whole row layout that is inflated for each new row, not a child view.
	 */
	private String headerLayoutIDName;
	private String imageContainerLayoutIDName;
	
	public int getBackgroundColor1() {
		return backgroundColor1;
	}
	public void setBackgroundColor1(int backgroundColor1) {
		this.backgroundColor1 = backgroundColor1;
	}
	
	public int getBackgroundColor2() {
		return backgroundColor2;
	}
	public void setBackgroundColor2(int backgroundColor2) {
		this.backgroundColor2 = backgroundColor2;
	}
	public String getImageViewIDName() {
		return imageViewIDName;
	}
	public void setImageViewIDName(String imageViewIDName) {
		this.imageViewIDName = imageViewIDName;
	}
	public String getTextViewIDName() {
		return textViewIDName;
	}
	public void setTextViewIDName(String textViewIDName) {
		this.textViewIDName = textViewIDName;
	}
	public String getBackGroundIDName() {
		return backGroundIDName;
	}
	public void setBackGroundIDName(String backGroundIDName) {
		this.backGroundIDName = backGroundIDName;
	}
	public String getHeaderLayoutIDName() {
		return headerLayoutIDName;
	}
	public void setHeaderLayoutIDName(String headerLayoutIDName) {
		this.headerLayoutIDName = headerLayoutIDName;
	}
	public String getImageContainerLayoutIDName() {
		return imageContainerLayoutIDName;
	}
	public void setImageContainerLayoutIDName(String imageContainerLayoutIDName) {
		this.imageContainerLayoutIDName = imageContainerLayoutIDName;
	}
	public void setTextColor1(int color1) 
	{
		textColor1 =color1;
	}

	public void setTextColor2(int color2) 
	{
		textColor2 =color2;
		
	}

	public int getTextColor1() {
		return textColor1;
	}

	public int getTextColor2() {
		return textColor2;
	}
}
