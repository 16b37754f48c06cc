package kd.epm.eb.common.utils.lock;

/**
 * Businesses whose concurrent runs are limited, with the number of holders each allows.
 */
public enum LimiterBizEnum {
    /**
     * Allows at most 5 holders of one key in this process at a time.
     */
    EB_REPORT_EXPORT(5);

    private final int limit;

    LimiterBizEnum(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
