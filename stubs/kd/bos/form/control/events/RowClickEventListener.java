// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form.control.events;

/** Listens to a grid's row clicks. */
public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }

    default void entryRowDoubleClick(RowClickEvent evt) {
    }
}
