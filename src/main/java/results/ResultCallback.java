/*
 * Implemented by channel holders; a caller picks success, error with code and details, or
 * notImplemented.
 */
package results;

/**
 * Answers one channel call: exactly one of the three is meant to run.
 */
public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
