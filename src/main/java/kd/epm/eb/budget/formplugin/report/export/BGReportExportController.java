package kd.epm.eb.budget.formplugin.report.export;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.schedule.executor.JobDispatcher;

/**
 * Starts an export of report data: BGExportDataTask runs as a background job of the export dialog,
 * and its result goes to the callback.
 */
public class BGReportExportController {
    /**
     * One shared instance; it holds no state, so concurrent exports can use it.
     */
    private static final BGReportExportController instance = new BGReportExportController();

    public static BGReportExportController getInstance() {
        return instance;
    }

    public void exportData(List<Map<String, Object>> tempList, Map<Long, Map<String, String>> pageMembers,
                           IFormView view, CloseCallBack closeCallBack) {
        // The job receives its input only through this map, under the keys tempList, pageMember
        // and pageId.
        Map<String, Object> params = new HashMap<>(4);
        params.put("tempList", tempList);
        params.put("pageMember", pageMembers);
        params.put("pageId", view.getPageId());
        JobDispatcher.dispatch(BGExportDataTask.class, params, closeCallBack);
    }
}
