/*
 * Creates objects and finds classes by reflection, logging failures and falling back to null or a
 * caller-given default instead of throwing. A class name is resolved with getClassForName and
 * handed to the Class-based createInstance, which checks the expected type and picks a
 * constructor. getSubtypeList scans every class name in the static dexFile, which must be assigned
 * before that call.
 */
package ch.ntb.fenravia.base.util;

import ch.ntb.fenravia.base.logging.FenraviaLog;

import dalvik.system.DexFile;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ReflectionService
{
	/**
	 * Must be set before getSubtypeList; while it is null, that method logs and returns an empty
	 * list.
	 */
	public static DexFile dexFile;

	public static <T> T createInstance(String name, T defaultValue, Class<T> expectedType)
	{
		T result = defaultValue;
		// Null or empty names, unknown classes and any error all return defaultValue.
		if (name != null && !name.equals(""))
		{
			try
			{
				Class<?> renderpipelinestepClass = getClassForName(name);
				if (renderpipelinestepClass != null)
				{
					result = createInstance(renderpipelinestepClass, defaultValue, expectedType);
				}
			}
			catch (Throwable tr)
			{
				FenraviaLog.e("ReflectionService - unknown exception: %s", name);
			}
		}

		return result;
	}


	public static <T> T createInstance(Class<?> clazz, T defaultValue, Class<T> expectedType)
  {
    T result = defaultValue;

    if (clazz != null)
    {
      // Classes not assignable to expectedType are rejected without being instantiated.
      if (expectedType.isAssignableFrom(clazz))
      {
        try
        {
          Object instance = null;
          
          Class<?> enclosingClass = clazz.getEnclosingClass();
          // Top-level and static nested classes need a public no-argument constructor; without
          // one, defaultValue is returned without a log entry.
          if(Modifier.isStatic(clazz.getModifiers()) || enclosingClass == null) {
            try
            {
              Constructor<?> constructor = clazz.getConstructor();
              instance = constructor.newInstance();
            }
            catch (NoSuchMethodException e) { return result; }
          }
          else if(enclosingClass != null) {
            // non-static inner classes need an instance of the enclosing class
            try
            {
              // A non-static inner class constructor takes the enclosing instance as its
              // parameter, so the enclosing class is instantiated first through its own
              // no-argument constructor.
              Object enclosingInstance = enclosingClass.newInstance();
              Constructor<?> constructor = clazz.getDeclaredConstructor(enclosingClass);
              instance = constructor.newInstance(enclosingInstance);
            }
            catch (NoSuchMethodException e) {
              FenraviaLog.e(e, "");
              return result;
            }
          }

          try
          {
            T tmpResult = expectedType.cast(instance);
            if(tmpResult != null) result = tmpResult;
          }
          catch (Throwable tr)
          {
            FenraviaLog.e(tr, "");
          }
        }
        catch (InstantiationException ex)
        {
          FenraviaLog.w("ReflectionService - instantiation failed: %s", clazz.getName());
        }
        catch (IllegalAccessException ex)
        {
          FenraviaLog.w("ReflectionService - illegal access:  %s", clazz.getName());
        }
        catch (Throwable tr)
        {
          // This also catches exceptions thrown inside the constructor, which reflection wraps as
          // InvocationTargetException.
          FenraviaLog.w("ReflectionService - unknown exception:  %s", clazz.getName());
        }
      }
    }
    return result;
  }
	
	
	public static Class<?> getClassForName(String name)
	{
		Class<?> reflectionClass = null;
		if (name != null && !name.equals(""))
		{
			try
			{
				try
				{
					// Class.forName also initializes the class and runs its static initializers. A
					// missing class is logged and null is returned.
					reflectionClass = Class.forName(name);
				}
				catch (ClassNotFoundException ex)
				{
					FenraviaLog.e("ReflectionService - class not found:  %s", name);
				}
			}
			catch (Throwable tr)
			{
				FenraviaLog.e(tr, "");
			}
		}

		return reflectionClass;
	}

	
  public static List<Class<?>> getSubtypeList(Class<?> supertype)
  {
    List<Class<?>> result = new ArrayList<Class<?>>();
    try
    {
      // Loads and initializes every class in the dex file, so static initializers of unrelated
      // classes run here.
      Enumeration<String> iter = dexFile.entries();
      while(iter.hasMoreElements()) {
        String s = "";
        // A failing entry is skipped and the scan continues; a ClassNotFoundException is ignored
        // without a log entry.
        try {
          s = iter.nextElement();
          Class<?> clazz = Class.forName(s);
          // The supertype itself is excluded, but abstract classes and interfaces that extend it
          // are included.
          if(clazz != null && clazz != supertype && supertype.isAssignableFrom(clazz))
            result.add(clazz);
        }
        catch (ClassCastException ex) {
          FenraviaLog.w(ex, "name: %s", s);
        }
        catch (ClassNotFoundException ex) {
        }
        catch (IllegalArgumentException ex) {
          FenraviaLog.w(ex, "name: %s", s);
        }
        catch (Throwable ex) {
          FenraviaLog.w(ex, "name: %s", s);
        }
      }
    }
    catch (Throwable ex) {
      FenraviaLog.e(ex, "");
    }
    
    return result;
  }
}
