package kd.bos.form.control.events;

/** Stand-in for the host platform (not the platform itself): listens to a grid's row clicks. */
public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }

    default void entryRowDoubleClick(RowClickEvent evt) {
    }
}
