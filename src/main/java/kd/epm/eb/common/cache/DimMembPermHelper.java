package kd.epm.eb.common.cache;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.ebcommon.common.enums.PermEnum;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;

/**
 * The current user's member permissions (eb_memberperm), per model, business model, view and dimension.
 */
public class DimMembPermHelper {
    /**
     * @param readable true for the members the user may read, false for those the user may not read
     */
    public static Set<Long> getReadPermMembIds(String dimNumber, Long modelId, Long busModelId, Long viewId, boolean readable) {
        QFBuilder qf = new QFBuilder();
        qf.add("model", "=", modelId);
        // A missing business model or view is queried as 0, so null and 0 find the same rows.
        qf.add("busmodel", "=", busModelId == null ? 0L : busModelId);
        qf.add("view", "=", viewId == null ? 0L : viewId);
        qf.add("dimnumber", "=", dimNumber);
        qf.add("user", "=", UserUtils.getUserId());
        // readable selects every perm other than NOPERM; false selects NOPERM rows only. Members
        // with no eb_memberperm row are in neither set.
        qf.add("perm", readable ? "!=" : "=", PermEnum.NOPERM.getValue());
        // A member with several matching rows appears once in the set.
        return QueryServiceHelper.query(DimMembPermHelper.class.getName(), "eb_memberperm", "memberid", qf.toArray(), null)
                .stream().map(row -> row.getLong("memberid")).collect(Collectors.toSet());
    }
}
