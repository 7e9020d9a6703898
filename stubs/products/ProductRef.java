// Stand-in for the Play Billing library's unfetched product: an id the store did not return.
package products;

public final class ProductRef {
    public final String productId;

    public ProductRef(final String productId) {
        this.productId = productId;
    }
}
