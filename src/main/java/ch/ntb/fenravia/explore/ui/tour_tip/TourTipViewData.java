/*
 * Holds the values the tour tip adapter needs: four ARGB colors for alternating header rows, plus
 * the resource names of the layouts, views and drawables it uses. The activity fills every field
 * before building the adapter, and the adapter later turns the names into IDs through the resource
 * provider. No value is checked, and each name stays null until its setter runs. The accessors
 * only store and return fields.
 */
package ch.ntb.fenravia.explore.ui.tour_tip;

public class TourTipViewData
{
	/**
	 * Color pair 1, background and text, is used for even group positions and pair 2 for odd; the
	 * values come from TwoColorExpandableListView's attributes.
	 */
	private int backgroundColor1;
	private int backgroundColor2;
	private int textColor1;
	private int textColor2;
	/**
	 * View ID names are resolved with getIdR inside the inflated header or child layout.
	 */
	private String imageViewIDName;
	private String imageViewGroupIndicatorIDName;
	/**
	 * The adapter casts the view found under this name to InAppWebView.
	 */
	private String textViewDescriptionIDName;
	private String textViewTitleIDName;
	private String textViewTourNameIDName;
	private String backGroundIDName;
	/**
	 * Layout names are resolved with getLayoutRecourceId when a row is inflated.
	 */
	private String headerLayoutIDName;
	private String childLayoutIDName;
	/**
	 * Drawable names are resolved with getDrawableR; the open one is shown for expanded groups and
	 * the close one for collapsed groups.
	 */
	private String drawableIndicatorOpenIDName;
	private String drawableIndicatorCloseIDName;
	/**
	 * Despite its name, this names a view the adapter casts to CommandImageButton.
	 */
	private String commandLayoutIDName;
	/**
	 * Names the ViewGroup that receives each tip's cached web view.
	 */
	private String webViewHolderIDName;

	public int getBackgroundColor1()
	{
		return backgroundColor1;
	}

	public void setBackgroundColor1(int backgroundColor1)
	{
		this.backgroundColor1 = backgroundColor1;
	}

	public int getBackgroundColor2()
	{
		return backgroundColor2;
	}

	public void setBackgroundColor2(int backgroundColor2)
	{
		this.backgroundColor2 = backgroundColor2;
	}

	public String getImageViewIDName()
	{
		return imageViewIDName;
	}

	public void setImageViewIDName(String imageViewIDName)
	{
		this.imageViewIDName = imageViewIDName;
	}

	public String getImageViewGroupIndicatorIDName()
	{
		return imageViewGroupIndicatorIDName;
	}

	public void setImageViewGroupIndicatorIDName(
		String imageViewGroupIndicatorIDName)
	{
		this.imageViewGroupIndicatorIDName = imageViewGroupIndicatorIDName;
	}

	public String getTextViewDescriptionIDName()
	{
		return textViewDescriptionIDName;
	}

	public void setTextViewDescriptionIDName(String textViewDescriptionIDName)
	{
		this.textViewDescriptionIDName = textViewDescriptionIDName;
	}

	public String getTextViewTitleIDName()
	{
		return textViewTitleIDName;
	}

	public void setTextViewTitleIDName(String textViewTitleIDName)
	{
		this.textViewTitleIDName = textViewTitleIDName;
	}

	public String getTextViewTourNameIDName()
	{
		return textViewTourNameIDName;
	}

	public void setTextViewTourNameIDName(String textViewTourNameIDName)
	{
		this.textViewTourNameIDName = textViewTourNameIDName;
	}

	public String getBackGroundIDName()
	{
		return backGroundIDName;
	}

	public void setBackGroundIDName(String backGroundIDName)
	{
		this.backGroundIDName = backGroundIDName;
	}

	public String getHeaderLayoutIDName()
	{
		return headerLayoutIDName;
	}

	public void setHeaderLayoutIDName(String headerLayoutIDName)
	{
		this.headerLayoutIDName = headerLayoutIDName;
	}

	public String getChildLayoutIDName()
	{
		return childLayoutIDName;
	}

	public void setChildLayoutIDName(String childLayoutIDName)
	{
		this.childLayoutIDName = childLayoutIDName;
	}

	public String getDrawableIndicatorOpenIDName()
	{
		return drawableIndicatorOpenIDName;
	}

	public void setDrawableIndicatorOpenIDName(String drawableIndicatorOpenIDName)
	{
		this.drawableIndicatorOpenIDName = drawableIndicatorOpenIDName;
	}

	public String getDrawableIndicatorCloseIDName()
	{
		return drawableIndicatorCloseIDName;
	}

	public void setDrawableIndicatorCloseIDName(String drawableIndicatorCloseIDName)
	{
		this.drawableIndicatorCloseIDName = drawableIndicatorCloseIDName;
	}

	public String getCommandLayoutIDName()
	{
		return commandLayoutIDName;
	}

	public void setCommandLayoutIDName(String commandLayoutIDName)
	{
		this.commandLayoutIDName = commandLayoutIDName;
	}

	public String getWebViewHolderIDName()
	{
		return webViewHolderIDName;
	}

	public void setWebViewHolderIDName(String webViewHolderIDName)
	{
		this.webViewHolderIDName = webViewHolderIDName;
	}

	/**
	 * Text color 1 goes with background color 1 on even header rows.
	 */
	public void setTextColor1(int color1)
	{
		textColor1 = color1;
	}

	public void setTextColor2(int color2)
	{
		textColor2 = color2;
	}

	public int getTextColor1()
	{
		return textColor1;
	}

	public int getTextColor2()
	{
		return textColor2;
	}
}
