// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.db;

/** Names a database route; this stand-in has one database. */
public class DBRoute {
    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
