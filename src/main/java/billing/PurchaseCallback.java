/*
 * Single-method callback, so a method reference can implement it.
 */
package billing;

/**
 * Takes the converted product details once a query is done.
 */
public interface PurchaseCallback {
    void accept(PurchaseSnapshot snapshot);
}
