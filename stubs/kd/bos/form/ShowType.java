// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form;

/** The ways to show a form. */
public enum ShowType {
    Modal
}
