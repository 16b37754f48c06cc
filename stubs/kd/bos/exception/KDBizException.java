package kd.bos.exception;

/** Stand-in for the host platform (not the platform itself): a business error, shown to the user as an error message. */
public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
