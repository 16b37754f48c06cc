package kd.epm.eb.budget.formplugin.report.postman;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.ebcommon.common.PairList;

/**
 * Carries one report of an export to the report engine: the report's entry of the template list
 * (names such as "entity.name" and "template.name"), its key-to-report pairs and report list ids.
 */
public abstract class AbstractReportPostman {
    private final ITabSort.SortEnum sort;
    private final Map<String, Object> reportInfo;
    /**
     * A plain list: the order of addPair calls is kept, and the same key may be added more than
     * once.
     */
    private final PairList<Object, Object> pairs = new PairList<>();
    private final List<Long> reportListIds = new ArrayList<>();

    protected AbstractReportPostman(ITabSort.SortEnum sort, Map<String, Object> reportInfo) {
        this.sort = sort;
        this.reportInfo = reportInfo;
    }

    public boolean isSortByEntity() {
        return sort == ITabSort.SortEnum.SORT_ENT;
    }

    public void addPair(Object key, Object reportId) {
        pairs.addPair(key, reportId);
    }

    public void addReportListId(Long reportListId) {
        reportListIds.add(reportListId);
    }

    /**
     * Returns the map that was passed in, not a copy, so changes made through it reach the
     * caller's entry.
     */
    public Map<String, Object> getReportInfo() {
        return reportInfo;
    }
}
