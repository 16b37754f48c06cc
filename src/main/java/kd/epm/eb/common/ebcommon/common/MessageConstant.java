/*
 * Loads the localized message MessageConstant_0 from the epm-eb-common resources anew on each
 * call.
 */
package kd.epm.eb.common.ebcommon.common;

import kd.bos.dataentity.resource.ResManager;

public class MessageConstant {
    public static String getMEMBER_NOINPUT() {
        return ResManager.loadKDString("请输入成员名称或编码。", "MessageConstant_0", "epm-eb-common");
    }
}
