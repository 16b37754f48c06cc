package kd.bos.dataentity.resource;

/** Stand-in for the host platform (not the platform itself): multi-language texts. Every text is the one given. */
public class ResManager {
    public static String loadKDString(String text, String key, String app, Object... args) {
        return text;
    }
}
