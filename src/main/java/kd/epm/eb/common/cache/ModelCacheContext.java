/*
 * Answers dimension and member questions for one model by querying the database on each call; only
 * the helper objects are kept, one per model id. Each member lookup first resolves the dimension
 * to find its member table, then queries that table filtered by model, dimension and the given
 * condition.
 */
package kd.epm.eb.common.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.ebcommon.common.util.QFBuilder;
import kd.epm.eb.common.enums.RangeEnum;

/**
 * Reads a model's dimensions (epm_dimension) and their members (each dimension's member table).
 * Members come ordered by level, then dseq.
 */
public class ModelCacheContext implements IModelCacheHelper {
    /**
     * One helper per model id, shared across threads; computeIfAbsent creates it at most once per
     * id.
     */
    private static final Map<Long, IModelCacheHelper> helpers = new ConcurrentHashMap<>();
    private final Long modelId;

    private ModelCacheContext(Long modelId) {
        this.modelId = modelId;
    }

    public static IModelCacheHelper getOrCreate(Long modelId) {
        return helpers.computeIfAbsent(modelId, ModelCacheContext::new);
    }

    @Override
    public Dimension getDimension(String number) {
        // Returns null when the model has no dimension with that number.
        DynamicObject dimension = QueryServiceHelper.queryOne("epm_dimension", "id,number,membertable",
                new QFBuilder().add("model", "=", modelId).add("number", "=", number).toArray());
        return dimension == null ? null
                : new Dimension(dimension.getLong("id"), dimension.getString("number"), dimension.getString("membertable"));
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, Long id) {
        return id == null ? null : first(dimNumber, new QFilter("id", "=", id));
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String number) {
        return number == null ? null : first(dimNumber, new QFilter("number", "=", number));
    }

    /**
     * RangeEnum.ALL is the member and all below it (by long number); any other range is the member alone.
     */
    @Override
    public List<Member> getMember(String dimNumber, Long viewId, String number, int range) {
        Member member = getMember(dimNumber, viewId, number);
        // An unknown number, or any range other than ALL, yields a new list of zero or one member.
        if (member == null || range != RangeEnum.ALL.getIndex()) {
            List<Member> members = new ArrayList<>(1);
            if (member != null) {
                members.add(member);
            }
            return members;
        }
        // A long number joins the numbers from the root down with "!", so for member "A!B" the
        // pattern "A!B!%" matches every descendant but not a sibling such as "A!BC".
        return members(dimNumber, new QFilter("longnumber", "=", member.getLongNumber())
                .or(new QFilter("longnumber", "like", member.getLongNumber() + "!%")));
    }

    private Member first(String dimNumber, QFilter filter) {
        List<Member> members = members(dimNumber, filter);
        return members.isEmpty() ? null : members.get(0);
    }

    /**
     * Returns an empty list when the dimension is unknown; rows come sorted by level then dseq, so
     * first picks the top-most match.
     */
    private List<Member> members(String dimNumber, QFilter filter) {
        List<Member> members = new ArrayList<>();
        Dimension dimension = getDimension(dimNumber);
        if (dimension == null) {
            return members;
        }
        QFilter[] filters = {new QFilter("model", "=", modelId), new QFilter("dimension", "=", dimension.getId()), filter};
        for (DynamicObject row : QueryServiceHelper.query(getClass().getName(), dimension.getMemberEntity(),
                "id,number,name,longnumber", filters, "level,dseq")) {
            members.add(new Member(row.getLong("id"), row.getString("number"), row.getString("name"), row.getString("longnumber")));
        }
        return members;
    }
}
