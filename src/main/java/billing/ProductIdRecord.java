package billing;

/**
 * A product id the store did not return.
 */
public final class ProductIdRecord {
    public final String productId;

    public ProductIdRecord(final String productId) {
        this.productId = productId;
    }
}
