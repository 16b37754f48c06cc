package kd.epm.eb.budget.formplugin.report.export;

import java.util.EventObject;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.budget.formplugin.report.postman.AbstractReportPostman;
import kd.epm.eb.spread.control.BGPOISpreadContainer;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * A plain part standing in for the product's report engine, which draws a template's rows, columns
 * and cube values and has no source here. It draws, into sheet 0 of the container's current
 * workbook, a plain report: the entity and template names, then one row per page dimension with
 * the member chosen for it.
 */
public class POICslReportProcessPlugin extends AbstractFormPlugin {
    private BGPOISpreadContainer container;
    private AbstractReportPostman postman;
    private Map<String, String> pageMembers;

    public POICslReportProcessPlugin(BGPOISpreadContainer container, AbstractReportPostman postman, Map<String, String> pageMembers) {
        this.container = container;
        this.postman = postman;
        this.pageMembers = pageMembers;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Draws into the first sheet only; the workbook must already have one, or POI's getSheetAt
        // throws.
        Sheet sheet = container.getWorkbook().getSheetAt(0);
        Row title = sheet.createRow(0);
        // String.valueOf turns a missing name into the text "null" instead of failing.
        title.createCell(0).setCellValue(String.valueOf(postman.getReportInfo().get("entity.name")));
        title.createCell(1).setCellValue(String.valueOf(postman.getReportInfo().get("template.name")));
        // Without page members, only the title row is drawn.
        if (pageMembers == null) {
            return;
        }
        int rowIndex = 1;
        // A TreeMap copy sorts the page dimensions by key, so the rows come out in the same order
        // on every export. They start at row 1 because row 0 is the title.
        for (Map.Entry<String, String> pageMember : new TreeMap<>(pageMembers).entrySet()) {
            Row row = sheet.createRow(rowIndex++);
            row.createCell(0).setCellValue(pageMember.getKey());
            row.createCell(1).setCellValue(pageMember.getValue());
        }
    }

    /**
     * Drops the references so the container, postman and members can be collected after the
     * export.
     */
    public void destory() {
        container = null;
        postman = null;
        pageMembers = null;
    }
}
