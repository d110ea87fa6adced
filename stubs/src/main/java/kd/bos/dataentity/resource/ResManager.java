/*
 * Stand-in for the platform's resource texts: returns the given (Chinese) text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
