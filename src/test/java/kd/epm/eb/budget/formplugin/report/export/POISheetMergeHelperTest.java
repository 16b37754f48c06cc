/*
 * Checks POISheetMergeHelper, which writes into a streaming SXSSFWorkbook. mergeWorkBook appends
 * the sheets of another workbook, and copyRow and copyCol copy cells within one sheet. A map of
 * style indexes, passed in by the caller, is shared across calls. Results are read only after
 * roundTrip writes the streaming workbook out and parses it again as an XSSFWorkbook.
 */
package kd.epm.eb.budget.formplugin.report.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class POISheetMergeHelperTest {

    /**
     * Writes the whole workbook to memory and parses the bytes, so assertions see exactly what
     * would reach a file. The caller closes the returned workbook.
     */
    private static XSSFWorkbook roundTrip(SXSSFWorkbook workbook) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        workbook.write(bytes);
        return new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    void mergeCopiesValuesErrorsStylesWidthsRegionsPanesCommentsAndFormulas() throws Exception {
        // The source sheet covers each cell kind: a bold string, a number, a formula, a boolean
        // and an error. It also has two column widths, a comment, a merged region and a freeze
        // pane.
        XSSFWorkbook from = new XSSFWorkbook();
        XSSFSheet report = from.createSheet("report");
        CellStyle bold = from.createCellStyle();
        Font font = from.createFont();
        font.setBold(true);
        bold.setFont(font);
        Row row = report.createRow(0);
        row.createCell(0).setCellValue("title");
        row.getCell(0).setCellStyle(bold);
        row.createCell(1).setCellValue(2.5);
        row.createCell(2).setCellFormula("B1*2");
        row.createCell(3).setCellValue(true);
        report.setColumnWidth(1, 5000);
        row.createCell(5).setCellErrorValue(FormulaError.DIV0.getCode());
        report.setColumnWidth(5, 7000);
        // The anchor boxes the comment from column 0, row 0 to column 2, row 3.
        Comment comment = report.createDrawingPatriarch().createCellComment(new XSSFClientAnchor(0, 0, 0, 0, 0, 0, 2, 3));
        comment.setString(from.getCreationHelper().createRichTextString("note"));
        row.getCell(0).setCellComment(comment);
        report.addMergedRegion(new CellRangeAddress(1, 1, 0, 1));
        // Freezes the first column and the top two rows.
        report.createFreezePane(1, 2);

        XSSFWorkbook first = new XSSFWorkbook();
        first.createSheet("first").createRow(0).createCell(0).setCellValue("kept");
        // Wraps a workbook that already holds sheet "first" with a 100-row window. The merge must
        // keep that sheet and its cell.
        SXSSFWorkbook base = new SXSSFWorkbook(first, 100);
        POISheetMergeHelper.mergeWorkBook(base, from, new HashMap<>());

        try (XSSFWorkbook merged = roundTrip(base)) {
            assertEquals("kept", merged.getSheet("first").getRow(0).getCell(0).getStringCellValue());
            Sheet sheet = merged.getSheet("report");
            Row copied = sheet.getRow(0);
            assertEquals("title", copied.getCell(0).getStringCellValue());
            // Checks boldness through the font in the merged workbook, because a style index from
            // the source means nothing there.
            assertTrue(merged.getFontAt(copied.getCell(0).getCellStyle().getFontIndex()).getBold());
            assertEquals(2.5, copied.getCell(1).getNumericCellValue());
            // The formula text itself must be copied, not just a computed value.
            assertEquals("B1*2", copied.getCell(2).getCellFormula());
            assertTrue(copied.getCell(3).getBooleanCellValue());
            assertEquals(5000, sheet.getColumnWidth(1));
            assertEquals(FormulaError.DIV0.getCode(), copied.getCell(5).getErrorCellValue());
            assertEquals(7000, sheet.getColumnWidth(5));
            assertEquals("note", copied.getCell(0).getCellComment().getString().getString());
            // A2:B2 is row 1, columns 0 to 1, the region set on the source.
            assertEquals("A2:B2", sheet.getMergedRegion(0).formatAsString());
            PaneInformation pane = sheet.getPaneInformation();
            // Compares with the source's own pane information rather than fixed numbers.
            assertEquals(report.getPaneInformation().getHorizontalSplitPosition(), pane.getHorizontalSplitPosition());
            assertEquals(report.getPaneInformation().getVerticalSplitPosition(), pane.getVerticalSplitPosition());
        }
    }

    @Test
    void copyRowAndCopyColFillExistingRowsOnly() throws Exception {
        // A 100-row window keeps these few rows in memory, where the copy calls can still read
        // them.
        SXSSFWorkbook workbook = new SXSSFWorkbook(100);
        SXSSFSheet sheet = workbook.createSheet("s");
        Row top = sheet.createRow(0);
        top.createCell(0).setCellValue("a");
        top.createCell(1).setCellValue(1);
        sheet.createRow(1).createCell(0).setCellValue("b");
        // One style map is shared by all three calls.
        HashMap<Short, Short> styles = new HashMap<>();
        // As the assertions show, row 0 is copied over the existing row 1 and replaces its "b".
        // The next call aims at row 5, which does not exist and stays absent.
        POISheetMergeHelper.copyRow(sheet, 0, 1, 0, 2, styles);
        POISheetMergeHelper.copyRow(sheet, 0, 5, 0, 2, styles);
        // Copies column 0 into column 4 of rows 0 and 1 only. Row 2 must not be created.
        POISheetMergeHelper.copyCol(sheet, 0, 3, 0, 4, styles);

        try (XSSFWorkbook copied = roundTrip(workbook)) {
            Sheet result = copied.getSheet("s");
            assertEquals("a", result.getRow(1).getCell(0).getStringCellValue());
            assertEquals(1.0, result.getRow(1).getCell(1).getNumericCellValue());
            assertNull(result.getRow(5));
            assertEquals("a", result.getRow(0).getCell(4).getStringCellValue());
            assertEquals("a", result.getRow(1).getCell(4).getStringCellValue());
            assertNull(result.getRow(2));
        }
    }
}
