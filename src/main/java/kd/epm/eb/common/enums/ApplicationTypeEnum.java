/*
 * Application types with their application numbers; BGM's number is the lower-case "bgm".
 */
package kd.epm.eb.common.enums;

public enum ApplicationTypeEnum {
    BGM("bgm");

    private final String appnum;

    ApplicationTypeEnum(String appnum) {
        this.appnum = appnum;
    }

    public String getAppnum() {
        return appnum;
    }
}
