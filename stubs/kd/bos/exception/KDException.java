// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.exception;

/** An error of the platform. */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
