package kd.bos.servicehelper;

import java.util.Date;

/** Stand-in for the host platform (not the platform itself): the server time. */
public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }
}
