/*
 * Runs BGExportDataTask against the ExampleHost data and inspects what it leaves behind: the
 * eb_exportfilelist record whose id it puts in the view's page cache, the view's actions and
 * notifications, and the workbook it writes. Each test opens a fresh eb_exportfilelist view, and
 * the job finds that view through the pageId parameter. Three tests go through JobDispatcher. The
 * failure test calls execute directly so it can read the task's custom data and progress
 * afterwards.
 */
package kd.epm.eb.budget.formplugin.report.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.example.ExampleHost;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.executor.JobDispatcher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.status.ExportFileStatusEnum;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BGExportDataTaskTest {

    /**
     * Runs once for the class, so user 1 is the current user in every test and all tests share one
     * seeded model with its dimensions and reports.
     */
    @BeforeAll
    static void seed() {
        RequestContext.get().setCurrUserId(1L);
        ExampleHost.seed();
    }

    private static FormView view() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("eb_exportfilelist");
        return FormView.open(parameter);
    }

    /**
     * The job reads three keys: tempList holds the report maps, pageMember maps a report id to its
     * dimension-to-member choices, and pageId names the view that receives actions and
     * notifications.
     */
    private static Map<String, Object> params(FormView view, List<Map<String, Object>> reports, Map<Long, Map<String, String>> pageMembers) {
        Map<String, Object> params = new HashMap<>();
        params.put("tempList", reports);
        params.put("pageMember", pageMembers);
        params.put("pageId", view.getPageId());
        return params;
    }

    /**
     * Overrides only entity.name, which forms the sheet-name prefix. The organisation passed to
     * ExampleHost.report stays East, so sheet naming can be tested on its own.
     */
    private static Map<String, Object> report(long reportId, String template, String entityName) {
        Map<String, Object> report = ExampleHost.report(reportId, template, "East");
        report.put("entity.name", entityName);
        return report;
    }

    /**
     * Loads the record by the id the task cached under exportfileid. Before any export has run,
     * that cache value is absent.
     */
    private static DynamicObject record(FormView view) {
        return BusinessDataServiceHelper.loadSingle(view.getPageCache().get("exportfileid"), "eb_exportfilelist");
    }

    /**
     * The second element of the view's most recent action is a readable file path. The caller
     * closes the returned workbook.
     */
    private static XSSFWorkbook written(FormView view) throws Exception {
        return new XSSFWorkbook(new FileInputStream((String) view.getActions().get(view.getActions().size() - 1)[1]));
    }

    @Test
    void dispatchedExportWritesASheetPerReportAndEndsTheRecord() throws Exception {
        FormView view = view();
        Map<Long, Map<String, String>> pageMembers = new HashMap<>();
        // Report 501 gets two page members and report 502 one. The expected sheets list them from
        // row index 1 down, with the dimension in column 0 and the member in column 1; for 501,
        // Entity comes on row 1 and Year on row 2.
        pageMembers.put(501L, Map.of("Year", "FY2026", "Entity", "East"));
        pageMembers.put(502L, Map.of("Period", "M02"));
        JobDispatcher.dispatch(BGExportDataTask.class, params(view, List.of(ExampleHost.report(501L, "Income", "East"),
                ExampleHost.report(502L, "Cost", "West")), pageMembers), null);
        DynamicObject record = record(view);
        assertEquals(ExportFileStatusEnum.EXPORT_END.getIndex(), record.getString("status"));
        assertEquals("100%", record.getString("progress"));
        assertEquals("文件导出", record.getString("filename"));
        assertEquals(ExampleHost.ids.get("DEMO"), record.getLong("model"));
        // List.of over an Object[] spreads its elements, so the first action must be exactly the
        // pair "download" and the record's url.
        assertEquals(List.of("download", record.getString("url")), List.of(view.getActions().get(0)));
        try (XSSFWorkbook workbook = written(view)) {
            // A sheet name is the entity name and the template name joined by an underscore, one
            // sheet per report, in list order.
            assertEquals("East_Income", workbook.getSheetName(0));
            assertEquals("Entity", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
            assertEquals("East", workbook.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
            assertEquals("FY2026", workbook.getSheetAt(0).getRow(2).getCell(1).getStringCellValue());
            assertEquals("West_Cost", workbook.getSheetName(1));
            assertEquals("M02", workbook.getSheetAt(1).getRow(1).getCell(1).getStringCellValue());
        }
    }

    @Test
    void sheetNamesAreCleanedCutAndMadeUnique() throws Exception {
        FormView view = view();
        // Forty characters, so entity name plus "_Income" goes past the 31-character sheet-name
        // limit that the expected names keep to.
        String longName = "A234567890123456789012345678901234567890";
        List<Map<String, Object>> reports = new ArrayList<>();
        reports.add(report(511L, "Income", "Ea:st"));
        reports.add(report(512L, "Income", "Ea:st"));
        reports.add(report(513L, "Income", longName));
        reports.add(report(514L, "Income", longName));
        JobDispatcher.dispatch(BGExportDataTask.class, params(view, reports, new HashMap<>()), null);
        try (XSSFWorkbook workbook = written(view)) {
            // The colon, not allowed in a sheet name, is expected as a hyphen.
            assertEquals("Ea-st_Income", workbook.getSheetName(0));
            // A repeated name gets a numeric suffix. The expected suffixes match the sheet's index
            // (1 here, 3 below).
            assertEquals("Ea-st_Income1", workbook.getSheetName(1));
            assertEquals(longName.substring(0, 31), workbook.getSheetName(2));
            // Cutting the name to 30 characters leaves room for the one-digit suffix, so the name
            // stays at 31 characters.
            assertEquals(longName.substring(0, 30) + "3", workbook.getSheetName(3));
        }
    }

    @Test
    void failureMarksTheRecordFailedAndIsFedBack() {
        FormView view = view();
        BGExportDataTask task = new BGExportDataTask();
        // A leading apostrophe is a sheet name that POI's createSheet rejects, so writing fails on
        // the first report.
        task.execute(RequestContext.get(), params(view, List.of(report(521L, "Income", "'East")), new HashMap<>()));
        DynamicObject record = record(view);
        assertEquals(ExportFileStatusEnum.EXPORT_FAIL.getIndex(), record.getString("status"));
        // The stored message must name the rejected sheet. The assertion message prints it when
        // the check fails.
        assertTrue(record.getString("errormsg").contains("'East_Income"), record.getString("errormsg"));
        // The same message reaches the view as a notification with the "error: " prefix.
        assertEquals("error: " + record.getString("errormsg"), view.getNotifications().get(0));
        assertEquals(record.getString("errormsg"), task.getCustomData().get("errorMessage"));
        assertEquals(record.getString("id"), task.getCustomData().get("exportFileId"));
        // Progress still ends at 100 when the export fails.
        assertEquals(100, task.getProgress());
    }

    @Test
    void emptyTemplateListWritesNothing() {
        FormView view = view();
        // Counts records before the run. With no templates the job must add no record, push no
        // action and cache no record id.
        int records = QueryServiceHelper.query("", "eb_exportfilelist", "id", null, null).size();
        JobDispatcher.dispatch(BGExportDataTask.class, params(view, new ArrayList<>(), new HashMap<>()), null);
        assertEquals(records, QueryServiceHelper.query("", "eb_exportfilelist", "id", null, null).size());
        assertTrue(view.getActions().isEmpty());
        assertNull(view.getPageCache().get("exportfileid"));
    }
}
