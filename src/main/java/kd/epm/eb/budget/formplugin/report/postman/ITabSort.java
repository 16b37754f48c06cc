package kd.epm.eb.budget.formplugin.report.postman;

/**
 * How the reports of an export are arranged.
 */
public interface ITabSort {
    /**
     * SORT_ENT is the only arrangement, so isSortByEntity is true for any non-null sort.
     */
    enum SortEnum {
        /** by entity */
        SORT_ENT
    }
}
