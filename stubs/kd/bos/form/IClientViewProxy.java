package kd.bos.form;

/** Stand-in for the host platform (not the platform itself): the actions sent to the client. */
public interface IClientViewProxy {
    void addAction(String action, Object param);

    void invokeControlMethod(String key, String method, Object... args);
}
