// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.exception;

/** A business error, shown to the user as an error message. */
public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
