/*
 * Names the shared database route "epm" for queries against that database.
 */
package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

public class BgBaseConstant {
    public static final DBRoute epm = new DBRoute("epm");
}
