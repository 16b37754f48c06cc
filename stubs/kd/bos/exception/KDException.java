package kd.bos.exception;

/** Stand-in for the host platform (not the platform itself): an error of the platform. */
public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
