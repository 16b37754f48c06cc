package kd.epm.eb.common.utils;

public class IDUtils {
    /** An id given as a number or as text; none gives 0. */
    public static long toLong(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        // Text must be a whole number; anything else, such as "12a", throws NumberFormatException.
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }
}
