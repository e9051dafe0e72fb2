package ch.fenravia.titilisexplore.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A list filter as on a device: the framework's own code filters on its worker thread and hands the results to the main
 * thread after the typed text's watchers ran (Robolectric's default filters at once, inside the first watcher).
 * Registered for every run and test in robolectric.properties.
 */
@Implements(Filter.class)
public class ShadowFilter {

    @RealObject
    private Filter filter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        // @Direct runs the framework's own Filter.filter instead of Robolectric's default. It
        // filters on its worker thread and posts the results to the main looper.
        reflector(FilterReflector.class, filter).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
