// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.dataentity.resource;

/** Multi-language texts. Every text is the one given. */
public class ResManager {
    public static String loadKDString(String text, String key, String app, Object... args) {
        return text;
    }
}
