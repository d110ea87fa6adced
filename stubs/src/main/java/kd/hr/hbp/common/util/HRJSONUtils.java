/*
 * Stand-in for the HR platform's JSON helper: a custom parameter value as a Long.
 */
package kd.hr.hbp.common.util;

public class HRJSONUtils {

    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? null : Long.valueOf(String.valueOf(value).trim());
    }
}
