package kd.epm.eb.common.enums.status;

/**
 * The status of an export file record (eb_exportfilelist).
 */
public enum ExportFileStatusEnum {
    /**
     * Codes are stored as text, "0" to "2"; compare by getIndex, not by the ordinal.
     */
    EXPORT_ING("0"), EXPORT_END("1"), EXPORT_FAIL("2");

    private final String index;

    ExportFileStatusEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
