package ch.ntb.fenravia.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats unix timestamps as text.
 */
public class DateFormatter {

    /**
     * Formats the unix time in milliseconds with the given SimpleDateFormat pattern, in the
     * default locale and time zone, e.g. "yyyy-MM-dd" gives "2016-02-29".
     *
     * @param ms      milliseconds since 1970-01-01 UTC
     * @param pattern the SimpleDateFormat pattern
     * @return the formatted date
     */
    public static String UnixMsToDate(long ms, String pattern) {
        // A fresh SimpleDateFormat per call, since one instance must not be shared across threads.
        // An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }
}
