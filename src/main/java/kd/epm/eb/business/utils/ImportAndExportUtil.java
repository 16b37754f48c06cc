package kd.epm.eb.business.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Writes export files into the folder that the system property eb.export.dir names (the temp
 * folder by default). A file's url is its absolute path.
 */
public class ImportAndExportUtil {
    private static final Log log = LogFactory.getLog(ImportAndExportUtil.class);

    /**
     * @param lifetime seconds the file is meant to be kept; removing old files is the folder owner's task
     */
    public static String writeFile(Workbook workbook, String fileName, int lifetime) throws IOException {
        // createDirectories also succeeds when the folder already exists, so every call can make
        // sure it is there.
        Path folder = Files.createDirectories(Paths.get(System.getProperty("eb.export.dir", System.getProperty("java.io.tmpdir"))));
        // createTempFile puts a unique part between the prefix and the suffix, so two exports with
        // the same file name never overwrite each other.
        Path file = Files.createTempFile(folder, fileName + "_", ".xlsx");
        // The stream is closed before the path is returned, even when writing fails.
        try (OutputStream out = Files.newOutputStream(file)) {
            workbook.write(out);
        }
        return file.toAbsolutePath().toString();
    }

    public static void addTempFileCheck(String url, String formId, String appNum, int timeout) {
        log.info("temp file {} of {} ({}) to check within {}", url, formId, appNum, timeout);
    }
}
