/*
 * Stand-in for the HR platform's extension points: no extension is registered here, so a proxy
 * always calls the default implementation.
 */
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extensionPoint, Object param) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
