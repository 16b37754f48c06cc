// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.servicehelper;

import java.util.Date;

/** The server time. */
public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }
}
