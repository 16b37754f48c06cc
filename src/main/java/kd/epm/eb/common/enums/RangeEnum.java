package kd.epm.eb.common.enums;

/**
 * Member ranges, by the codes that a template's page dimension row stores as membbound.
 */
public enum RangeEnum {
    /** the member alone */
    ONLY(10),
    /** the member and all below it */
    ALL(90);

    private final int index;

    RangeEnum(int index) {
        this.index = index;
    }

    /**
     * Gives the stored code, 10 or 90, not the ordinal; compare ranges by this value.
     */
    public int getIndex() {
        return index;
    }
}
