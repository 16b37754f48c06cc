// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.ORM;

/** A query condition (=, !=, <, >, in, not in, like)
 * joined with others by and / or, read left to right; it becomes a parameterised WHERE clause. */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSerializedString() {
        return SerializationUtils.serializeToBase64(this);
    }

    public static QFilter fromSerializedString(String text) {
        return SerializationUtils.deSerializeFromBase64(text);
    }

    public String toSql(String entity, List<Object> params) {
        String sql = condition(entity, params);
        for (Object[] nest : nests) {
            sql = "(" + sql + ") " + nest[0] + " " + ((QFilter) nest[1]).toSql(entity, params);
        }
        return "(" + sql + ")";
    }

    private String condition(String entity, List<Object> params) {
        String column = ORM.column(entity, property);
        if (cp.endsWith("in")) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
            if (values.isEmpty()) {
                return cp.startsWith("not") ? "1=1" : "1=0";
            }
            params.addAll(values);
            return column + " " + cp.toUpperCase() + " (" + ORM.placeholders(values.size()) + ")";
        }
        params.add(value);
        return column + " " + ("!=".equals(cp) ? "<>" : cp.toUpperCase()) + " ?";
    }
}
