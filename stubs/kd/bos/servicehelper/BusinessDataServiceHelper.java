// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Loads whole objects. A string id is as good as a long
 * one; the selector is not needed, since every field is loaded. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selector, QFilter[] filters) {
        return ORM.load(entity, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] objects = ORM.load(entity, new QFilter("id", "=", Long.valueOf(pk.toString())).toArray());
        return objects.length == 0 ? null : objects[0];
    }

    /**
     * This always reads the database, whereas the platform answers from its cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selector, QFilter[] filters) {
        DynamicObject[] objects = load(entity, selector, filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
