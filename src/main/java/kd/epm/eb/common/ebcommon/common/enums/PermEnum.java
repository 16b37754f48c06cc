/*
 * Permission levels by stored value; NOPERM (0) marks members a user cannot read.
 */
package kd.epm.eb.common.ebcommon.common.enums;

public enum PermEnum {
    NOPERM(0);

    private final Integer value;

    PermEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
