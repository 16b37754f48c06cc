/*
 * Builds a postman as an empty anonymous subclass of AbstractReportPostman, keeping only the base
 * behaviour.
 */
package kd.epm.eb.budget.formplugin.report.postman;

import java.util.Map;

public class ReportPostmanFactory {
    public static AbstractReportPostman getReportPostmanByMap(ITabSort.SortEnum sort, Map<String, Object> reportInfo) {
        return new AbstractReportPostman(sort, reportInfo) {
        };
    }
}
