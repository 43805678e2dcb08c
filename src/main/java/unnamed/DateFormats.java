/*
 * A fixed list of date and time patterns looked up by position. For example, index 0 gives
 * "HH:mm", a 24-hour time such as 14:05, and index 2 gives a 12-hour time with a marker.
 */
package unnamed;

/**
 * The date and time patterns a DateTime control may name; its format index is the position here.
 */
public class DateFormats {

    public static String[] formats = {
            "HH:mm",
            "HH:mm:ss",
            "h:mm a",
            "h:mm:ss a",
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy-MM-dd",
            "EEEE",
            "EEEE, MMMM d, yyyy",
            "d MMMM yyyy",
    };
}
