// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form.control;

import kd.bos.form.IFormView;

/** The grid of a tree entry; expanding and collapsing
 * are client methods, recorded by the view. */
public class TreeEntryGrid extends EntryGrid {
    public TreeEntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void setCollapse(Boolean collapse) {
        invoke("setCollapse", collapse);
    }

    public void expandOne(int[] rows) {
        invoke("expandOne", rows);
    }

    public void collapse(int row) {
        invoke("collapse", row);
    }
}
