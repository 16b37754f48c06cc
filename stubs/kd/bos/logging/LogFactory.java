package kd.bos.logging;

/** Stand-in for the host platform (not the platform itself): gives out loggers. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
