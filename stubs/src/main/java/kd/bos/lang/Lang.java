/*
 * Stand-in for the platform: the current user's language (one here).
 */
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
