/*
 * Drives the report export dialog from ExampleHost.exportDialog() through its grids, member
 * pickers and toolbar buttons, and checks the model, the page cache and the export records that
 * result. The dialog lists two seeded reports, 501 (Income, East) and 502 (Cost, West). On open it
 * works out page members for every report and caches them as one Base64-serialised map under
 * alltemplatepagemember. Row clicks show that map in pagedim_entity and picker choices write back
 * into it. btn_export logs the operation, creates the record cached under exportfileid and
 * downloads the file; btn_download lists the user's files.
 */
package kd.epm.eb.budget.formplugin.report.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.example.ExampleHost;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.status.ExportFileStatusEnum;
import kd.epm.eb.common.utils.lock.LimiterBizEnum;
import kd.epm.eb.common.utils.lock.LimiterLock;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BgExportDataPluginTest {

    /**
     * Runs once for the class, so user 1 owns the export records and every test reuses the same
     * seeded reports.
     */
    @BeforeAll
    static void seed() {
        RequestContext.get().setCurrUserId(1L);
        ExampleHost.seed();
    }

    private static long id(String key) {
        return ExampleHost.ids.get(key);
    }

    /**
     * Deserialises the whole cached map on each call and returns one report's dimension-to-member
     * map, or null for a report id that is not in it.
     */
    private static Map<String, String> cachedPageMembers(FormView dialog, long reportId) {
        Map<Long, Map<String, String>> all = SerializationUtils.deSerializeFromBase64(dialog.getPageCache().get("alltemplatepagemember"));
        return all.get(reportId);
    }

    /**
     * Clicking a report row is what fills pagedim_entity for that report, so tests that read page
     * dimensions open through here.
     */
    private static FormView openOnReport(int row) {
        FormView dialog = FormView.open(ExampleHost.exportDialog());
        dialog.<EntryGrid>getControl("report_entity").rowClick(row);
        return dialog;
    }

    /**
     * Finds the grid row by dimension number and returns -1 when the dimension is not shown.
     */
    private static int pageDimRow(FormView dialog, String dimension) {
        for (int row = 0; row < dialog.getModel().getEntryRowCount("pagedim_entity"); row++) {
            if (dimension.equals(dialog.getModel().getEntryRowEntity("pagedim_entity", row).getString("pagedimension.number"))) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Selects the dimension's row first so the pagedimmember click opens the picker for that
     * dimension. The picker is the most recently shown view.
     */
    private static FormView clickMember(FormView dialog, String dimension) {
        dialog.<EntryGrid>getControl("pagedim_entity").rowClick(pageDimRow(dialog, dimension));
        dialog.getControl("pagedimmember").click();
        return dialog.getShownViews().get(dialog.getShownViews().size() - 1);
    }

    private static Set<String> numbers(DynamicObject[] rows) {
        return Arrays.stream(rows).map(r -> r.getString("number")).collect(Collectors.toSet());
    }

    private static DynamicObject exportRecord(FormView dialog) {
        return BusinessDataServiceHelper.loadSingle(dialog.getPageCache().get("exportfileid"), "eb_exportfilelist");
    }

    @Test
    void openFillsTheGridsAndCachesEachReportsPageMembers() {
        // Row 1 is the second report, 502, so grid order follows the order of the template list.
        FormView dialog = FormView.open(ExampleHost.exportDialog());
        DynamicObject row = dialog.getModel().getEntryRowEntity("report_entity", 1);
        assertEquals(2, dialog.getModel().getEntryRowCount("report_entity"));
        assertEquals("Cost", row.getString("templatenumber.name"));
        assertEquals("West", row.getString("org.name"));
        assertEquals(502L, row.getLong("report"));
        // The year field is filled with FY2026 on open.
        assertEquals("FY2026", ((DynamicObject) dialog.getModel().getValue("year")).getString("number"));
        // defaults inside the range stay; Entity is the report's organisation; the audit trail takes EntityInput
        assertEquals(Map.of("Entity", "East", "Year", "FY2026", "Version", "Budget", "AuditTrail", "EntityInput"),
                cachedPageMembers(dialog, 501L));
        // the period default M01 lies outside the range M02; Product has no default: first of the range
        assertEquals(Map.of("Entity", "West", "Period", "M02", "Currency", "CNY", "Product", "Product"),
                cachedPageMembers(dialog, 502L));
    }

    @Test
    void openWithoutTemplateAsksForReports() {
        FormShowParameter parameter = ExampleHost.exportDialog();
        parameter.getCustomParams().remove("template");
        // Without the template parameter the dialog only notifies, and that one notification is
        // all it does.
        assertEquals(List.of("error: 请选择要导出的报表。"), FormView.open(parameter).getNotifications());
    }

    @Test
    void rowClickShowsThePageDimensionsWithPeriodVersionYearAndCurrencyReadOnly() {
        // Report id is 501 plus the row index, which holds only while grid order matches seed
        // order.
        for (int report = 0; report < 2; report++) {
            FormView dialog = openOnReport(report);
            Map<String, String> shown = new HashMap<>();
            for (DynamicObject row : dialog.getModel().getEntryEntity("pagedim_entity")) {
                String dimension = row.getString("pagedimension.number");
                shown.put(dimension, row.getString("pagedimmembernumber"));
                // The member cell is enabled for every dimension except Period, Version, Year and
                // Currency.
                assertEquals(!Set.of("Period", "Version", "Year", "Currency").contains(dimension),
                        dialog.isEnable("pagedimmember", pageDimRow(dialog, dimension)), dimension);
            }
            // The grid must show exactly the cached map for the clicked report: no extra
            // dimensions and no differing members.
            assertEquals(cachedPageMembers(dialog, 501L + report), shown);
        }
    }

    @Test
    void memberPickerOffersTheRangeAndItsChoiceReachesGridAndCache() {
        FormView dialog = openOnReport(1);
        FormView picker = clickMember(dialog, "Product");
        // For report 502 the Product picker lists the root and its two children, and preselects
        // the cached default, the root Product.
        assertEquals(Set.of("Product", "P1", "P2"), numbers(picker.getListRows()));
        assertArrayEquals(new Object[]{id("Product/Product")}, ((ListShowParameter) picker.getFormShowParameter()).getSelectedRows());
        // Choosing P2 must update both the grid row and the cache. The report's other members,
        // such as Period, keep their values.
        picker.lookUp(id("Product/P2"));
        DynamicObject row = dialog.getModel().getEntryRowEntity("pagedim_entity", pageDimRow(dialog, "Product"));
        assertEquals("P2", row.getString("pagedimmember"));
        assertEquals("P2", cachedPageMembers(dialog, 502L).get("Product"));
        assertEquals("M02", cachedPageMembers(dialog, 502L).get("Period"));
    }

    @Test
    void entityPickerOffersTheOrgAndBelowAndClosingWithoutChoiceChangesNothing() {
        FormView dialog = openOnReport(0);
        FormView picker = clickMember(dialog, "Entity");
        // For report 501 the Entity picker is expected to list HQ, East and West.
        assertEquals(Set.of("HQ", "East", "West"), numbers(picker.getListRows()));
        // Closing without choosing must leave the cached and shown Entity at East.
        picker.close();
        assertEquals("East", cachedPageMembers(dialog, 501L).get("Entity"));
        assertEquals("East", dialog.getModel().getValue("pagedimmembernumber", pageDimRow(dialog, "Entity")));
    }

    @Test
    void exportRunsTheJobAndDownloadsTheFile() throws Exception {
        FormView dialog = FormView.open(ExampleHost.exportDialog());
        // Counts export log entries of this form first, so one click must add exactly one.
        QFilter[] logFilter = {new QFilter("formid", "=", "eb_bgexportdata"), new QFilter("opkey", "=", "export")};
        int logs = QueryServiceHelper.query("", "eb_operationlog", "id", logFilter, null).size();
        dialog.getControl("toolbarap").itemClick("btn_export");
        assertEquals(logs + 1, QueryServiceHelper.query("", "eb_operationlog", "id", logFilter, null).size());
        DynamicObject record = exportRecord(dialog);
        assertEquals(ExportFileStatusEnum.EXPORT_END.getIndex(), record.getString("status"));
        // The automatic download counts once on the record.
        assertEquals(1, record.getInt("downloadcount"));
        assertEquals(List.of("success: 导出成功。"), dialog.getNotifications());
        // The download is the most recent action and carries the record's url.
        Object[] download = dialog.getActions().get(dialog.getActions().size() - 1);
        assertArrayEquals(new Object[]{"download", record.getString("url")}, download);
        // The url is a local file path here, so the workbook can be opened straight from it.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(record.getString("url")))) {
            assertEquals("East_Income", workbook.getSheetName(0));
            assertEquals("West_Cost", workbook.getSheetName(1));
        }
    }

    @Test
    void exportFailureIsShownAsAnErrorWithoutDownload() {
        Map<String, Object> report = ExampleHost.report(501L, "Income", "East");
        // A leading apostrophe makes the sheet name invalid, so the job fails for this report.
        report.put("entity.name", "'East");
        FormShowParameter parameter = ExampleHost.exportDialog();
        parameter.setCustomParam("template", SerializationUtils.toJsonString(List.of(report)));
        FormView dialog = FormView.open(parameter);
        dialog.getControl("toolbarap").itemClick("btn_export");
        String error = "error: " + exportRecord(dialog).getString("errormsg");
        // The same error text is expected twice in the dialog's notifications.
        assertEquals(List.of(error, error), dialog.getNotifications());
        assertEquals(ExportFileStatusEnum.EXPORT_FAIL.getIndex(), exportRecord(dialog).getString("status"));
        // A failed export must push no download action.
        assertTrue(dialog.getActions().stream().noneMatch(a -> "download".equals(a[0])));
    }

    @Test
    void exportTakesOnlyGridRowsMatchingATemplateEntry() throws Exception {
        FormView dialog = FormView.open(ExampleHost.exportDialog());
        // Changing row 1's organisation to East means that row no longer matches its template
        // entry (Cost, West), so only report 501 is exported.
        dialog.getModel().setValue("org", id("Entity/East"), 1);
        dialog.getControl("toolbarap").itemClick("btn_export");
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(exportRecord(dialog).getString("url")))) {
            assertEquals(1, workbook.getNumberOfSheets());
            assertEquals("East_Income", workbook.getSheetName(0));
        }
    }

    @Test
    void exportIsRefusedWhileTheLimiterIsFull() {
        List<LimiterLock> held = new ArrayList<>();
        // Takes every slot of the report export limiter under the same key the dialog uses, so the
        // click finds none free.
        for (int i = 0; i < LimiterBizEnum.EB_REPORT_EXPORT.getLimit(); i++) {
            held.add(LimiterLock.acquire("LIMIT_EB_REPORT_EXPORT_EPM_EB", LimiterBizEnum.EB_REPORT_EXPORT));
        }
        try {
            FormView dialog = FormView.open(ExampleHost.exportDialog());
            dialog.getControl("toolbarap").itemClick("btn_export");
            assertEquals(List.of("error: 当前操作的人数过多，请稍后再试。"), dialog.getNotifications());
            // The refusal comes before any export record is created or cached.
            assertNull(dialog.getPageCache().get("exportfileid"));
        } finally {
            // Releases every slot even when an assertion fails, so later exports in the same run
            // are not refused.
            held.forEach(LimiterLock::release);
        }
    }

    @Test
    void exportThatCannotStartMarksTheCachedRecordFailed() {
        FormView dialog = FormView.open(ExampleHost.exportDialog());
        // Seeds an in-progress record and caches its id, then removes the dialog's page from the
        // session, so starting the export throws a NullPointerException. The dialog must then mark
        // the cached record failed.
        long record = ExampleHost.save("eb_exportfilelist", "model", id("DEMO"), "status", ExportFileStatusEnum.EXPORT_ING.getIndex());
        dialog.getPageCache().put("exportfileid", String.valueOf(record));
        SessionManager.getCurrent().remove(dialog.getPageId());
        dialog.getControl("toolbarap").itemClick("btn_export");
        assertEquals(ExportFileStatusEnum.EXPORT_FAIL.getIndex(), exportRecord(dialog).getString("status"));
        assertTrue(dialog.getNotifications().get(0).startsWith("error: java.lang.NullPointerException"), dialog.getNotifications().get(0));
    }

    @Test
    void downloadListsTheUsersExportFilesOfTheModel() {
        FormView dialog = FormView.open(ExampleHost.exportDialog());
        dialog.getControl("toolbarap").itemClick("btn_export");
        // A record in the same model but created by user 2 must not appear in the list.
        long other = ExampleHost.save("eb_exportfilelist", "model", id("DEMO"), "creater", 2L);
        dialog.getControl("toolbarap").itemClick("btn_download");
        // The list is the first view the dialog shows.
        DynamicObject[] rows = dialog.getShownViews().get(0).getListRows();
        Set<Long> ids = Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toSet());
        assertTrue(ids.contains(exportRecord(dialog).getLong("id")));
        // Every listed row belongs to the DEMO model and was created by user 1.
        assertTrue(!ids.contains(other) && Arrays.stream(rows).allMatch(r -> r.getLong("model") == id("DEMO") && r.getLong("creater") == 1L));
    }
}
