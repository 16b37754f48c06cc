/*
 * Treats null and zero-length text as empty; spaces count as content.
 */
package kd.epm.eb.ebSpread.common.util;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    public static boolean isEmptyString(String text) {
        return StringUtils.isEmpty(text);
    }
}
