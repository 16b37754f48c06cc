package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in for the host platform (not the platform itself): the rows picked in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
