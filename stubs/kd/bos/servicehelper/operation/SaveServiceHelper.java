// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

/** Saves objects. */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        return ORM.save(objects);
    }

    public static void update(DynamicObject... objects) {
        ORM.update(objects);
    }
}
