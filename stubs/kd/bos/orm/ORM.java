// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** Maps entities to tables. Entity x is table t_x, field
 * f is column ff, reference r is column frid, entry e of x is table t_x_e linked by fpkid. */
public class ORM {
    public static String column(String entity, String field) {
        String name = field.trim().toLowerCase();
        if ("id".equals(name)) {
            return "fid";
        }
        return EntityMetadataCache.getRefEntity(entity, name) != null ? "f" + name + "id" : "f" + name;
    }

    /** "?,?,..." for n parameters. */
    public static String placeholders(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }

    private static String where(String entity, QFilter[] filters, List<Object> params) {
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                conditions.add(filter.toSql(entity, params));
            }
        }
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    /** Flat rows; fields may be "a", "a as b" or "'literal' as b"; a reference gives its id. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<String> columns = new ArrayList<>();
        for (String field : fields.split(",")) {
            if (!field.isBlank()) {
                String[] parts = field.trim().split("(?i)\\s+as\\s+");
                String alias = parts[parts.length - 1].trim().toLowerCase();
                columns.add((parts[0].startsWith("'") ? parts[0] : column(entity, parts[0])) + " AS \"" + alias + "\"");
            }
        }
        List<Object> params = new ArrayList<>();
        String sql = "SELECT " + String.join(",", columns) + " FROM t_" + entity + where(entity, filters, params);
        if (orderBy != null && !orderBy.isBlank()) {
            List<String> orders = new ArrayList<>();
            for (String order : orderBy.split(",")) {
                String[] parts = order.trim().split("\\s+");
                orders.add(column(entity, parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
            }
            sql += " ORDER BY " + String.join(",", orders);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Map<String, Object> row : DB.query(sql, params)) {
            DynamicObject object = new DynamicObject(null);
            object.getValues().putAll(row);
            rows.add(object);
        }
        return rows;
    }

    /** Whole objects with their entries; references are loaded when read. */
    public static DynamicObject[] load(String entity, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        List<DynamicObject> objects = read(entity, "SELECT * FROM t_" + entity + where(entity, filters, params) + " ORDER BY fid", params);
        for (DynamicObject object : objects) {
            for (String entry : EntityMetadataCache.getEntries(entity).keySet()) {
                object.getDynamicObjectCollection(entry).addAll(read(entity + "." + entry,
                        "SELECT * FROM t_" + entity + "_" + entry + " WHERE fpkid = ? ORDER BY fid", List.of(object.get("id"))));
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    private static List<DynamicObject> read(String type, String sql, List<Object> params) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Map<String, Object> row : DB.query(sql, params)) {
            DynamicObject object = new DynamicObject(type);
            for (Map.Entry<String, Object> value : row.entrySet()) {
                String name = value.getKey().substring(1);
                if (name.endsWith("id") && EntityMetadataCache.getRefEntity(type, name.substring(0, name.length() - 2)) != null) {
                    name = name.substring(0, name.length() - 2);
                }
                if (!"pkid".equals(name)) {
                    object.set(name, value.getValue());
                }
            }
            objects.add(object);
        }
        return objects;
    }

    /** Inserts the objects and their entries, giving out ids. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            insert(object, object.getType(), null);
            for (Map.Entry<String, Object> value : object.getValues().entrySet()) {
                if (value.getValue() instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) value.getValue()) {
                        insert(row, object.getType() + "_" + value.getKey(), object.get("id"));
                    }
                }
            }
        }
        return objects;
    }

    private static void insert(DynamicObject object, String table, Object parentId) {
        if (object.getLong("id") == 0) {
            object.set("id", DB.query("SELECT NEXT VALUE FOR s_id AS id", List.of()).get(0).get("id"));
        }
        List<String> columns = new ArrayList<>(Arrays.asList("fid"));
        List<Object> params = new ArrayList<>(List.of(object.get("id")));
        if (parentId != null) {
            columns.add("fpkid");
            params.add(parentId);
        }
        collect(object, columns, params);
        DB.execute("INSERT INTO t_" + table + " (" + String.join(",", columns) + ") VALUES ("
                + placeholders(columns.size()) + ")", params);
    }

    /** Updates the objects' own fields. */
    public static void update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            List<String> columns = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            collect(object, columns, params);
            params.add(object.get("id"));
            DB.execute("UPDATE t_" + object.getType() + " SET " + String.join(" = ?,", columns) + " = ? WHERE fid = ?", params);
        }
    }

    private static void collect(DynamicObject object, List<String> columns, List<Object> params) {
        for (Map.Entry<String, Object> value : object.getValues().entrySet()) {
            Object data = value.getValue();
            if (!"id".equals(value.getKey()) && !(data instanceof DynamicObjectCollection)) {
                columns.add(column(object.getType(), value.getKey()));
                params.add(data instanceof DynamicObject ? ((DynamicObject) data).get("id") : data);
            }
        }
    }
}
