/*
 * Holds one incoming call and reads its keyed arguments.
 */
package calls;

import java.util.Map;

/**
 * One call on a channel: the method's name and its arguments, as the Dart side sends them.
 */
public final class MethodCallArgs {
    public final String method;
    public final Object arguments;

    public MethodCallArgs(final String method, final Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The value under key when the arguments are a map; null when there are none.
     */
    public <T> T argument(final String key) {
        if (arguments == null) {
            return null;
        }
        // Unchecked cast: arguments that are not a map throw ClassCastException. A missing key
        // gives null, and a wrong T only fails where the caller uses the value.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
