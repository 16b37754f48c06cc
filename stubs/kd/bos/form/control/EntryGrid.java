// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.mvc.form.FormView;

/** The grid of an entry. Selecting rows also sets the
 * entry's current row; rowClick and rowDoubleClick are the user's acts. */
public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        selectRows = rows;
        view.getModel().setEntryCurrentRowIndex(getKey(), rows.length == 0 ? -1 : rows[0]);
    }

    public void rowClick(int row) {
        selectRows(row);
        FormView.handle(view, () -> rowClickListeners.forEach(l -> l.entryRowClick(new RowClickEvent(this, row))));
    }

    public void rowDoubleClick(int row) {
        selectRows(row);
        FormView.handle(view, () -> rowClickListeners.forEach(l -> l.entryRowDoubleClick(new RowClickEvent(this, row))));
    }
}
