/*
 * Process types keyed by a number string; TASK's number is "TASK".
 */
package kd.epm.eb.common.enums;

public enum ProcessTypeEnum {
    TASK("TASK");

    private final String number;

    ProcessTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
