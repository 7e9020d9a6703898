/*
 * Supplies one value on demand, typed as Object for callers to cast.
 */
package functions;

public interface ValueSupplier {
    Object get();
}
