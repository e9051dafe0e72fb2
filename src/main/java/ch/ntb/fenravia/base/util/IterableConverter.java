package ch.ntb.fenravia.base.util;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Class to convert an Iterable to other collection.
 * 
 *
 */
public class IterableConverter
{
	/**
	 * Convert Iterable<T> to T[], that's the cleanest way I could find to do
	 * the conversion.
	 * 
	 * @param iterable
	 *            iterable collection to convert
	 * @param clazz
	 *            type of collection
	 * @return T as array
	 */
	public static <T> T[] IterableToArray(Iterable<T> iterable, Class<T> clazz)
	{
		ArrayList<T> temp = IterableToArraylist(iterable);
		// The cast is sound because Array.newInstance creates an array of clazz.
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(clazz, temp.size());
		return temp.toArray(result);
	}

	/**
	 * Convert Iterable<T> to ArrayList<T>.
	 * 
	 * @param iterable
	 *            iterable collection of objects.
	 * @return arraylist build from items of iterable.
	 */
	public static <T> ArrayList<T> IterableToArraylist(Iterable<T> iterable)
	{
		// An ArrayList input is returned as-is, not copied, so changes to the result affect the
		// source.
		ArrayList<T> temp = null;
		try
		{
			temp = (ArrayList<T>) iterable;
		}
		catch (Exception e)
		{
			
		}

		if (temp == null)
		{
			temp = new ArrayList<T>();
			for (T r : iterable)
			{
				temp.add(r);
			}
		}
		return temp;
	}
}
