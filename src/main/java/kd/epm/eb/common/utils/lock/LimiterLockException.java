/*
 * Unchecked exception carrying the localized message shown when a limit is reached.
 */
package kd.epm.eb.common.utils.lock;

public class LimiterLockException extends RuntimeException {
    public LimiterLockException(String message) {
        super(message);
    }
}
