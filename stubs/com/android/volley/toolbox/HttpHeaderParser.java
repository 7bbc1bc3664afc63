// Stands in for Volley's HttpHeaderParser: reads an RFC 1123 date.
package com.android.volley.toolbox;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class HttpHeaderParser {
    /** The date in epoch milliseconds, or 0 when it cannot be read. */
    public static long parseDateAsEpoch(String rfc1123Date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A null date gives 0 here, but Volley catches only ParseException, so null throws
            // there.
            return format.parse(rfc1123Date).getTime();
        } catch (Exception ex) {
            return 0;
        }
    }
}
