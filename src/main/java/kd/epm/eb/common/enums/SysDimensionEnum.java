package kd.epm.eb.common.enums;

/**
 * The system dimensions; each one's number is its name.
 */
public enum SysDimensionEnum {
    Entity, Account, Year, Period, Currency, Version, Scenario, AuditTrail;

    /**
     * The number is the constant's exact name, so renaming a constant changes the number it
     * matches.
     */
    public String getNumber() {
        return name();
    }
}
