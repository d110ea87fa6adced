/*
 * Stand-in for the cadre base application's service factory: creates each requested class once,
 * with its no-arg constructor, and hands out that instance.
 */
package kd.sihc.soebs.business.servicehelper;

public class ServiceFactory {

    public static <T> T getService(Class<T> clazz) {
        return kd.sihc.soecadm.business.servicehelper.ServiceFactory.getService(clazz);
    }
}
