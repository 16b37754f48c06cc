// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form;

/** A page's cache of texts. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
