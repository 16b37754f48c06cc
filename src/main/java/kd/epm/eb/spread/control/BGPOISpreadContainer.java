package kd.epm.eb.spread.control;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds the workbook that the report being drawn goes into; each report gets a workbook of its own.
 */
public class BGPOISpreadContainer {
    /**
     * Set as the title in the core properties of every workbook this container starts.
     */
    private final String fileName;
    private XSSFWorkbook workbook;

    public BGPOISpreadContainer(String fileName) {
        this.fileName = fileName;
    }

    /** Starts a new workbook whose only sheet has this name. */
    public void setCurrentSheet(String sheetName) {
        // Each call drops the previous workbook, so a report's workbook must be taken with
        // getWorkbook before the next report starts.
        workbook = new XSSFWorkbook();
        workbook.getProperties().getCoreProperties().setTitle(fileName);
        workbook.createSheet(sheetName);
    }

    public XSSFWorkbook getWorkbook() {
        // Null until setCurrentSheet has been called.
        return workbook;
    }
}
