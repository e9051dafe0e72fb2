package ch.ntb.fenravia.base.util;

import android.text.Html;
import android.text.Spanned;

public class BaseGlobals
{
	/**
	 * Convert m/s to km/h 
	 * @param speedInMs speed value to convert
	 * @return speed in km/h
	 */
	public static double msToKmh(int speedInMs)
	{
		// Floating-point arithmetic keeps the fractional part: 5 m/s gives 18000/1000 = 18,
		// and 7 m/s gives 25.2.
		double kmh = (speedInMs * 3600.0) / 1000;
		return kmh;
	}

	/**
	 * Convert m/s to km/h 
	 * @param speedInMs speed value to convert
	 * @return speed in km/h
	 */
	public static double msToKmh(double speedInMs)
	{
		double kmh = (3600 * speedInMs) / 1000;
		return kmh;
	}


	/**
	 * Remove basic HTML tags
	 * @param htmlString the html string to process
	 * @return a new, filtered string w/o the mentioned tags
	 */
	@SuppressWarnings("deprecation")
	public static String stripHtml(String htmlString)
	{
		if(htmlString != null && !htmlString.equals(""))
		{
			Spanned spannedString = Html.fromHtml(htmlString);
			if(spannedString != null)
			{
				htmlString = spannedString.toString();
			}	
		}
		
		return htmlString;
	}

}
