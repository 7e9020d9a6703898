/*
 * Immutable holder of a single product id string.
 */
package billing;

public final class ProductIdRecord {
    public final String productId;

    public ProductIdRecord(final String productId) {
        this.productId = productId;
    }
}
