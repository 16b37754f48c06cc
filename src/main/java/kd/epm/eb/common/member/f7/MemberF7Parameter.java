/*
 * Holds the model, dimension, business model, extra filters and preselected ids that
 * NewF7Utils.openF7 turns into look-up list settings; model and dimension are fixed, the rest are
 * set before opening.
 */
package kd.epm.eb.common.member.f7;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.impl.Dimension;

/**
 * What the member picker of one dimension opens with.
 */
public class MemberF7Parameter {
    private final Long modelId;
    private final Dimension dimension;
    private final List<QFilter> customFilters = new ArrayList<>();
    /**
     * Stays 0 unless set; openF7 passes it as the busModelId custom parameter.
     */
    private long busModelId;
    private Set<Long> selectIds = new HashSet<>();

    public MemberF7Parameter(Long modelId, Dimension dimension) {
        this.modelId = modelId;
        this.dimension = dimension;
    }

    public Long getModelId() {
        return modelId;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public long getBusModelId() {
        return busModelId;
    }

    public void setBusModelId(long busModelId) {
        this.busModelId = busModelId;
    }

    public List<QFilter> getCustomFilters() {
        return customFilters;
    }

    public void addCustomFilter(List<QFilter> filters) {
        customFilters.addAll(filters);
    }

    public Set<Long> getSelectIds() {
        return selectIds;
    }

    /**
     * Stores the given set itself rather than a copy, so later changes by the caller show up in
     * the picker.
     */
    public void setSelectIds(Set<Long> selectIds) {
        this.selectIds = selectIds;
    }
}
