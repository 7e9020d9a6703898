/*
 * Immutable answer to a product query, built once the client has replied.
 */
package billing;

import java.util.List;

/**
 * A query's answer: the billing status, PurchaseRecords and ProductIdRecords of unfetched ids.
 */
public final class PurchaseSnapshot {
    public final BillingStatus status;
    /**
     * A raw List, so nothing checks its element types; the contents depend on the code that builds
     * the snapshot.
     */
    public final List productDetails;
    public final List unfetchedProducts;

    public PurchaseSnapshot(final BillingStatus status, final List productDetails, final List unfetchedProducts) {
        this.status = status;
        this.productDetails = productDetails;
        this.unfetchedProducts = unfetchedProducts;
    }
}
