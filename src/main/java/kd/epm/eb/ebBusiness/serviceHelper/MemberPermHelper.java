/*
 * Reads the model column of the current user's eb_modeladmin rows into a list, one id per row, so
 * repeats stay in and a user with no rows gets an empty list.
 */
package kd.epm.eb.ebBusiness.serviceHelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;

public class MemberPermHelper {
    /** The models that the current user manages (eb_modeladmin). */
    public static List<Long> getLimitedModelListByUser() {
        return QueryServiceHelper.query(MemberPermHelper.class.getName(), "eb_modeladmin", "model",
                        new QFBuilder().add("user", "=", UserUtils.getUserId()).toArray(), null)
                .stream().map(row -> row.getLong("model")).collect(Collectors.toList());
    }
}
