package ch.ntb.fenravia.base.util;

import org.apache.commons.lang3.ClassUtils;

/**
 * Helper class to use int/Integer as IntType and so on
 * 
 *  
 */
public class ValueConvertHelper
{
	/**
	 * Checks, if a given type can be assigned to the other type (Datatype)
	 * 
	 * @param from the target type
	 * @param to the type to check
	 * @return true, if assignable
	 */
	public static boolean isAssignable(Class<?> from, Class<?> to)
	{
		boolean result;

		if (from == to)
			result = true;
		else
			result = from.isAssignableFrom(to)
					|| ClassUtils.primitiveToWrapper(from) == ClassUtils.primitiveToWrapper(to);

		return result;

	}

}
