/*
 * Reports whether a form id is listed in eb_ignorepermpage by looking up one matching row; a null
 * form id gives false without a query.
 */
package kd.epm.eb.ebBusiness.ebMembPerm;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;

/**
 * Forms whose member pickers show every member (eb_ignorepermpage).
 */
public class IgnorePermPageUtil {
    public static boolean checkIgnore(String formId) {
        return formId != null && QueryServiceHelper.queryOne("eb_ignorepermpage", "id",
                new QFBuilder().add("formid", "=", formId).toArray()) != null;
    }
}
