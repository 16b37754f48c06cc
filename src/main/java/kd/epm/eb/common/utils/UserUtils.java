/*
 * Returns the current request's user id from the platform request context.
 */
package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;

public class UserUtils {
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
