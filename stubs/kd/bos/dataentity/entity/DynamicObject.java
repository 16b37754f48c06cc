// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** A data row of an entity or form type. Values are kept by
 * lower-case property name; "a.b" reads through reference a, "a_id" is reference a's id, and a
 * reference set to an id is loaded when first read. */
public class DynamicObject implements Serializable {
    private final String type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        int dot = key.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(key.substring(0, dot));
            return ref == null ? null : ref.get(key.substring(dot + 1));
        }
        if (!values.containsKey(key) && key.endsWith("_id")) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get("id") : ref;
        }
        Object value = values.get(key);
        String refEntity = EntityMetadataCache.getRefEntity(type, key);
        if (refEntity != null && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingle(value, refEntity);
            values.put(key, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name.toLowerCase(), k -> new DynamicObjectCollection());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    @Override
    public String toString() {
        return type + values;
    }
}
