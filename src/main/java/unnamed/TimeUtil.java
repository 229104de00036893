/*
 * Small helpers: the current time in milliseconds read through Calendar, an integer parsed from
 * part of a string, and two-digit zero padding.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {

    public static long clockOffset;
    public static byte mode;

    public final long currentTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        long ms = date.getTime();
        return ms;
    }

    /**
     * end is exclusive. Example: ("12:34", 3, 5) parses "34" and returns 34.
     */
    public static int parseIntRange(String text, int begin, int end) {
        String substring = text.substring(begin, end);
        int value = Integer.parseInt(substring);
        return value;
    }

    /**
     * Example: 7 gives "07", and 12 gives "12".
     */
    public static String padTwoDigits(int value) {
        String result = null;
        if (value < 10) {
            StringBuffer buffer = new StringBuffer();
            buffer.append('0');
            buffer.append(String.valueOf(value));
            result = buffer.toString();
        } else {
            result = String.valueOf(value);
        }
        return result;
    }
}
