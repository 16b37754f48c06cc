// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** A list of data rows. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
