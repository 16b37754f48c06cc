package kd.bos.form;

/** Stand-in for the host platform (not the platform itself): the ways to show a form. */
public enum ShowType {
    Modal
}
