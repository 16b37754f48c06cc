package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** Stand-in for the host platform (not the platform itself): a list of data rows. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
