package kd.bos.form;

/** Stand-in for the host platform (not the platform itself): a page's cache of texts. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
