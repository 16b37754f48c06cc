package kd.epm.eb.ebSpread.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SpreadUtils {
    private static final Log log = LogFactory.getLog(SpreadUtils.class);

    /**
     * Sets the licence key of the spreadsheet component. This build holds no key: workbooks are
     * written with Apache POI, which needs none, so the call only records that no key was set.
     */
    public static void SetLicenseKey(boolean isExport) {
        // Only logs. Callers on both the export and non-export paths can call it, and it never
        // fails for lack of a key.
        log.info("spreadsheet component licence: no key in this build (export {})", isExport);
    }
}
