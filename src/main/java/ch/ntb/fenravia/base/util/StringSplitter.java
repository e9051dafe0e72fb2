package ch.ntb.fenravia.base.util;

import ch.ntb.fenravia.base.logging.FenraviaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringSplitter
{
	
	/**
	 * Split a String into substrings at a given position, "a;b" -> "a", "b"
	 * @param stringToSplit string to split
	 * @param delimiter given position to split
	 * @return list if tokens
	 */
	public static List<String> splitString(String stringToSplit, String delimiter)
	 {
	  List<String> result = new ArrayList<String>();
	  
	  if(stringToSplit != null
	     && !stringToSplit.equals("")
	     && delimiter != null
	     && !delimiter.equals(""))
	  {
	    try
	    {
	      String[] typeTokens = stringToSplit.split(Pattern.quote(delimiter));
	      for(String string : typeTokens)
	      {
	        String entry = string.trim();
	        if(!entry.equals("")) result.add(entry);
	      }
	    }
	    catch(Throwable tr)
	    {
	      FenraviaLog.e(tr, "");
	    }
	  }
	  
	  return result;
	 }
	
}
