/*
 * Gathers filters in the order added; add returns the builder itself so calls chain, and toArray
 * copies them into a fresh array each time.
 */
package kd.epm.eb.common.ebcommon.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects conditions that are all to hold.
 */
public class QFBuilder {
    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder add(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
