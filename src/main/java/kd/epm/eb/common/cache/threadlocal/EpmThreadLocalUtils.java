package kd.epm.eb.common.cache.threadlocal;

public class EpmThreadLocalUtils {
    /**
     * Per thread: other threads, even of the same export, do not see the flag.
     */
    private static final ThreadLocal<Boolean> budgetExport = new ThreadLocal<>();

    /** Marks the current thread as running a budget export. */
    public static void setBudgetExportFlag() {
        budgetExport.set(Boolean.TRUE);
    }
}
