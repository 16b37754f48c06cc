// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.logging;

/** Gives out loggers. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
