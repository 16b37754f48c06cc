package kd.bos.db;

/** Stand-in for the host platform (not the platform itself): names a database route; this stand-in has one database. */
public class DBRoute {
    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
