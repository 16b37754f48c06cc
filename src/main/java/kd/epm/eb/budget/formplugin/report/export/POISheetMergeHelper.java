/*
 * Copies cells, rows, columns and whole first sheets between POI workbooks, carrying values,
 * styles, comments, merged regions, freeze panes and sizes. Every style copy goes through a
 * caller-owned map from source style index to target style index, so each distinct source style is
 * cloned into the target workbook only once and then reused. copyCol and copyRow work inside one
 * sheet and funnel each cell through copyCell, which styles the cell and then calls copyCellValue.
 * mergeWorkBook appends a new sheet to a streaming target workbook and ends by flushing its rows.
 * Targets must be streaming (SXSSF) sheets and cells, because copyCellValue and mergeWorkBook cast
 * to those types.
 */
package kd.epm.eb.budget.formplugin.report.export;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;

public class POISheetMergeHelper {

    /**
     * 复制单元格
     *
     * @param srcCell   源格
     * @param distCell  目标格
     * @param styleMap  样式索引映射
     */
    public static void copyCell(Workbook wb,Cell srcCell, Cell distCell, Map<Short, Short> styleMap)  {
        short srcStyleIndex = srcCell.getCellStyle().getIndex();

        // A missing mapping falls back to Short.MIN_VALUE, which is used as an index that names no
        // style in the workbook.
        Short mappedIndex = styleMap.getOrDefault(srcStyleIndex, Short.MIN_VALUE);
        CellStyle newstyle = wb.getCellStyleAt(mappedIndex);
        // A null style means no usable mapping, so a style is cloned from the source once and its
        // new index recorded; later cells with the same source style reuse it from the map.
        if (newstyle == null) {
            newstyle = wb.createCellStyle();
            copyCellStyle(srcCell.getCellStyle(), newstyle);
            styleMap.put(srcCell.getCellStyle().getIndex(), newstyle.getIndex());
        }
        distCell.setCellStyle(newstyle);

        if (srcCell.getCellComment() != null) {
            // The target gets the source's own comment object rather than one rebuilt through a
            // drawing, unlike mergeWorkBook.
            distCell.setCellComment(srcCell.getCellComment());
        }
        // The value is copied after the style is set, so a formula written by copyCellValue lands
        // on a cell that is already styled.
        copyCellValue(distCell, srcCell);
    }

    public static void copyCellStyle(CellStyle srcStyle, CellStyle distStyle) {
        distStyle.cloneStyleFrom(srcStyle);
    }

    public static void copyCellValue(Cell distCell, Cell srcCell) {
        CellType srcCellType = srcCell.getCellType();
        // The cast requires the target to be a streaming cell; any other cell type throws
        // ClassCastException here.
        SXSSFCell cell = (SXSSFCell) distCell;
        if (srcCellType != CellType.FORMULA){//不同类型可设置值
            // The cell type is set first for plain values; formula cells skip this and get their
            // type from setCellFormula in the FORMULA branch.
            cell.setCellType(srcCellType);
        }
        switch (srcCellType) {
            case STRING:
                // The rich string is copied rather than plain text, so formatting runs inside the
                // text are kept.
                cell.setCellValue(srcCell.getRichStringCellValue());
                break;
            case NUMERIC:
                cell.setCellValue(srcCell.getNumericCellValue());
                break;
            case FORMULA://使用setCellFormula方法重新写入公式
                copyCtCellFormulaValue(srcCell,cell);
                break;
            case BOOLEAN:
                cell.setCellValue(srcCell.getBooleanCellValue());
                break;
            case ERROR:
                cell.setCellErrorValue(srcCell.getErrorCellValue());
                break;
            case BLANK:
                cell.setBlank();
                break;
            default:
                break;
        }

    }

    /**
     * Only the formula text is carried over, so the target recomputes it and does not keep the
     * source's cached result.
     */
    private static void copyCtCellFormulaValue(Cell srcCell,Cell distCell){
        String formula = srcCell.getCellFormula();
        updateCtCellFormulaValue(distCell,formula);
    }

    private static void updateCtCellFormulaValue(Cell distCell,String formula) {
        // A null formula leaves the target cell untouched.
        if (formula!=null){
            try{
                // Any old formula is removed before the new one is set; an exception from either
                // call is caught, so copying moves on with the next cell.
                distCell.removeFormula();
                distCell.setCellFormula(formula);
            }catch (Exception formulaException){
            }
        }
    }

    /**
     * 复制列
     * @param sheetAt
     * @param startRowIndex 从第几行开始复制
     * @param rowCount 复制多少行
     * @param oldCol
     * @param toCol
     * @param styles 格式信息
     */
    public static void copyCol(Sheet sheetAt, int startRowIndex, int rowCount, int oldCol,int toCol, Map<Short, Short> styles) {
        // The loop covers rows startRowIndex through startRowIndex + rowCount - 1; for example
        // startRowIndex 3 and rowCount 2 copy rows 3 and 4.
        for (int i = startRowIndex; i < startRowIndex + rowCount; i++) {
            Row row = sheetAt.getRow(i);
            // Rows that do not exist are skipped and never created, so gaps in the sheet stay
            // gaps.
            if(row==null){
                continue;
            }
            Cell oldCell = row.getCell(oldCol);
            if(oldCell==null){  //空列直接跳过
                continue;
            }

            // The target cell is reused when present, so its old value and style are overwritten;
            // otherwise it is created in the same row.
            Cell toCell = row.getCell(toCol);
            if (toCell==null){
                toCell = row.createCell(toCol);
            }
            copyCell(sheetAt.getWorkbook(), oldCell, toCell, styles);
        }
    }

    /**
     * 复制行
     * @param sheetAt
     * @param oldRowIndex 复制行索引
     * @param toRowIndex 填入行索引
     * @param startCol 从第几列开始复制
     * @param colCount 复制多少列
     * @param styles 格式信息
     */
    public static void copyRow(Sheet sheetAt, int oldRowIndex, int toRowIndex, int startCol, int colCount, Map<Short, Short> styles ){

        Row oldRow = sheetAt.getRow(oldRowIndex);
        Row toRow = sheetAt.getRow(toRowIndex);
        // Both rows must already exist; this method creates no rows.
        if(oldRow==null||toRow==null){  //空行直接跳过
            return;
        }
        // The row style object is assigned directly, with no clone and no map lookup, because
        // source and target rows share one sheet and therefore one workbook.
        toRow.setRowStyle(oldRow.getRowStyle());
        // Columns startCol through startCol + colCount - 1 are copied in place, so each cell keeps
        // its column index.
        for (int i = startCol; i < startCol+colCount; i++) {
            Cell cell = oldRow.getCell(i);
            if(cell==null){
                continue;
            }
            Cell newCell = toRow.getCell(i);
            if (newCell==null){
                newCell = toRow.createCell(i);
            }
            copyCell(sheetAt.getWorkbook(), cell, newCell, styles);
        }
    }

    /**
     * sheet页合并 fromWorkBook内容写入到baseWorkBook中
     * @param baseWorkBook
     * @param fromWorkBook
     * @param styleMap
     */
    public static void mergeWorkBook(Workbook baseWorkBook, Workbook fromWorkBook, Map<Integer,Short> styleMap) {

        // Only the first sheet of the source workbook is merged; the new sheet takes its name.
        Sheet fromSheet = fromWorkBook.getSheetAt(0);

        SXSSFSheet sheet = (SXSSFSheet) baseWorkBook.createSheet(fromSheet.getSheetName());
        int defaultColumnWidth = fromSheet.getDefaultColumnWidth();
        short defaultRowHeight = fromSheet.getDefaultRowHeight();
        float defaultRowHeightInPoints = fromSheet.getDefaultRowHeightInPoints();

        sheet.setDefaultColumnWidth(defaultColumnWidth);
        sheet.setDefaultRowHeight(defaultRowHeight);
        sheet.setDefaultRowHeightInPoints(defaultRowHeightInPoints);

        List<CellRangeAddress> regions = fromSheet.getMergedRegions();
        for (CellRangeAddress region : regions) {
            try {
                // A region that cannot be added is skipped, so one bad region does not stop the
                // rest of the merge.
                sheet.addMergedRegion(region);
            } catch (Exception e) {
            }
        }

        PaneInformation paneInformation = fromSheet.getPaneInformation();
        if (paneInformation!=null) {
            if (paneInformation.isFreezePane()) {
                short rowSplit = paneInformation.getHorizontalSplitPosition();
                short colSplit = paneInformation.getVerticalSplitPosition();
                short topRow = paneInformation.getHorizontalSplitTopRow();
                short leftmostColumn = paneInformation.getVerticalSplitLeftColumn();
                // The arguments go in POI's column-first order: column split, row split, leftmost
                // visible column, top visible row.
                sheet.createFreezePane(colSplit, rowSplit, leftmostColumn, topRow);
            }
        }

        for (Row fromRow : fromSheet) {
            if (fromRow == null) {
                continue;
            }
            Row row = sheet.createRow(fromRow.getRowNum());
            CellStyle cellStyle = fromRow.getRowStyle();
            if (cellStyle != null) {
                int styleIndex = cellStyle.getIndex();
                // Map keys are style indices in fromWorkBook and values are indices in
                // baseWorkBook; row, column and cell styles all share the one map.
                Short mappedIndex = styleMap.get(styleIndex);
                if (mappedIndex == null) {
                    CellStyle newCellStyle = baseWorkBook.createCellStyle();
                    newCellStyle.cloneStyleFrom(cellStyle);
                    row.setRowStyle(newCellStyle);
                    styleMap.put(styleIndex, newCellStyle.getIndex());
                } else {
                    // With an existing mapping the target style is cloned from the source again
                    // before use, unlike the column and cell branches, which reuse it as is.
                    CellStyle cellStyleAt = baseWorkBook.getCellStyleAt(mappedIndex);
                    cellStyleAt.cloneStyleFrom(cellStyle);
                    row.setRowStyle(cellStyleAt);
                }
            }
            short height = fromRow.getHeight();
            // The source row height is copied raw, so custom row heights carry over.
            row.setHeight(height);

            for (Cell fromCell : fromRow) {
                if (fromCell == null) {
                    continue;
                }
                // Column styles and widths are set only while copying row 0, for each column that
                // has a cell in that row.
                if (row.getRowNum() == 0) {
                    CellStyle fromColumnStyle = fromSheet.getColumnStyle(fromCell.getColumnIndex());
                    if (fromColumnStyle != null) {
                        int styleIndex = fromColumnStyle.getIndex();
                        Short mappedIndex = styleMap.get(styleIndex);
                        if (mappedIndex == null) {
                            CellStyle newCellStyle = baseWorkBook.createCellStyle();
                            newCellStyle.cloneStyleFrom(fromColumnStyle);
                            sheet.setDefaultColumnStyle(fromCell.getColumnIndex(), newCellStyle);
                            styleMap.put(styleIndex, newCellStyle.getIndex());
                        } else {
                            CellStyle cellStyleAt = baseWorkBook.getCellStyleAt(mappedIndex);
                            sheet.setDefaultColumnStyle(fromCell.getColumnIndex(), cellStyleAt);
                        }
                    }
                }
                // Each cell is created at its source column index and its value copied before its
                // style is applied.
                Cell cell = row.createCell(fromCell.getColumnIndex());
                copyCellValue(cell,fromCell);

                CellStyle fromCellStyle = fromCell.getCellStyle();
                if (fromCellStyle != null) {
                    int styleIndex = fromCellStyle.getIndex();
                    Short mappedIndex = styleMap.get(styleIndex);
                    if (mappedIndex == null) {
                        CellStyle newCellStyle = baseWorkBook.createCellStyle();
                        newCellStyle.cloneStyleFrom(fromCellStyle);
                        cell.setCellStyle(newCellStyle);
                        styleMap.put(styleIndex, newCellStyle.getIndex());
                    } else {
                        CellStyle cellStyleAt = baseWorkBook.getCellStyleAt(mappedIndex);
                        cell.setCellStyle(cellStyleAt);
                    }
                }

                if (row.getRowNum() == 0) {
                    int columnWidth = fromSheet.getColumnWidth(fromCell.getColumnIndex());
                    // Widths are in 1/256ths of a character and 255 characters is the cap, so any
                    // width above 255 * 256 = 65280 is cut to 65280.
                    if (columnWidth > 255 * 256) {
                        columnWidth = 255 * 256;
                    }
                    sheet.setColumnWidth(fromCell.getColumnIndex(), columnWidth);
                }
                Comment cellComment = fromCell.getCellComment();
                if (cellComment != null) {
                    ClientAnchor cellCommentClientAnchor = cellComment.getClientAnchor();
                    // A fresh anchor is built with every offset, column and row copied, because
                    // the source anchor belongs to the source workbook's drawing.
                    XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor();
                    xssfClientAnchor.setDx1(cellCommentClientAnchor.getDx1());
                    xssfClientAnchor.setDx2(cellCommentClientAnchor.getDx2());
                    xssfClientAnchor.setDy1(cellCommentClientAnchor.getDy1());
                    xssfClientAnchor.setDy2(cellCommentClientAnchor.getDy2());
                    xssfClientAnchor.setCol1(cellCommentClientAnchor.getCol1());
                    xssfClientAnchor.setCol2(cellCommentClientAnchor.getCol2());
                    xssfClientAnchor.setRow1(cellCommentClientAnchor.getRow1());
                    xssfClientAnchor.setRow2(cellCommentClientAnchor.getRow2());
                    RichTextString richTextString = cellComment.getString();

                    // The comment is created through the target sheet's drawing and given the
                    // source text, so it lives in the target workbook rather than being shared
                    // with the source.
                    SXSSFDrawing patriarch = sheet.createDrawingPatriarch();
                    Comment newComment = patriarch.createCellComment(xssfClientAnchor);
                    newComment.setString(richTextString);
                    cell.setCellComment(newComment);
                }
            }
        }
        try {
            // Flushing writes all remaining rows out of memory; afterwards they can no longer be
            // read or changed through this sheet. A failure to write them fails the merge.
            sheet.flushRows();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers of mergeWorkBook need not declare
            // it.
            throw new UncheckedIOException(e);
        }
    }
}
