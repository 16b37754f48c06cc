package kd.epm.eb.common.cache;

import java.util.List;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;

/**
 * The dimensions and members of one model. An unknown id or number gives null.
 */
public interface IModelCacheHelper {
    /**
     * Numbers are those of the model's dimensions, such as a SysDimensionEnum number like Entity.
     */
    Dimension getDimension(String number);

    Member getMember(String dimNumber, Long viewId, Long id);

    /**
     * A null number, like a null id, gives null.
     */
    Member getMember(String dimNumber, Long viewId, String number);

    /**
     * The members in the range (RangeEnum) of the member with this number.
     */
    List<Member> getMember(String dimNumber, Long viewId, String number, int range);
}
