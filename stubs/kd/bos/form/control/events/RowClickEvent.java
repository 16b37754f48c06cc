package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the host platform (not the platform itself): a grid row was clicked. */
public class RowClickEvent extends EventObject {
    private final int row;

    public RowClickEvent(Object source, int row) {
        super(source);
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
