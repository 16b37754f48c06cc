package kd.epm.eb.spread.report.excel.util;

import java.util.regex.Matcher;

public class FileUtil {
    /** Replaces the characters that a sheet name may not hold: \ / ? * [ ] : */
    public static String filterSpecialCharacter(String text, String replacement) {
        // quoteReplacement keeps a $ or \ in the replacement literal. A null text throws.
        return text.replaceAll("[\\\\/?*\\[\\]:]", Matcher.quoteReplacement(replacement));
    }
}
