/*
 * Builds one eb_operationlog record from the caller's values, the current user and the server's
 * time, and saves it at once.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Writes the operation log (eb_operationlog).
 */
public class OperationLogUtil {
    public static void log(String appId, String formId, Long modelId, String opKey, MultiLangEnumBridge opName,
                           MultiLangEnumBridge opDescription, Long orgId) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("eb_operationlog");
        log.set("appid", appId);
        log.set("formid", formId);
        log.set("model", modelId);
        log.set("opkey", opKey);
        // Name and description are resolved to text in the current language when the entry is
        // written, not stored as keys.
        log.set("opname", opName.loadKDString());
        log.set("opdescription", opDescription.loadKDString());
        log.set("org", orgId);
        log.set("user", UserUtils.getUserId());
        log.set("createdate", TimeServiceHelper.now());
        // Each call saves a separate single-record batch, so logging many operations means one
        // save each.
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
