/*
 * Stand-in for the HR platform's string helper.
 */
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
