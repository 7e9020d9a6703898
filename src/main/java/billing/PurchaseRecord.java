/*
 * Immutable product detail for one product: its text fields, its type, a single one-time price, a
 * list of one-time offers and a list of subscription offers. All of them are stored as given.
 */
package billing;

import java.util.List;

public final class PurchaseRecord {
    public final String description;
    public final String name;
    public final String productId;
    public final ProductType productType;
    public final String title;
    /**
     * A single price kept alongside the list below; nothing here ties the two together.
     */
    public final PriceRecord oneTimeOffer;
    public final List<PriceRecord> oneTimeOffers;
    /**
     * Stored by reference, so later changes to the caller's list show through this record.
     */
    public final List<PurchaseItemRecord> subscriptionOffers;

    public PurchaseRecord(final String description, final String name, final String productId,
            final ProductType productType, final String title, final PriceRecord oneTimeOffer,
            final List<PriceRecord> oneTimeOffers, final List<PurchaseItemRecord> subscriptionOffers) {
        this.description = description;
        this.name = name;
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.oneTimeOffer = oneTimeOffer;
        this.oneTimeOffers = oneTimeOffers;
        this.subscriptionOffers = subscriptionOffers;
    }
}
