// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form;

/** The actions sent to the client. */
public interface IClientViewProxy {
    void addAction(String action, Object param);

    void invokeControlMethod(String key, String method, Object... args);
}
