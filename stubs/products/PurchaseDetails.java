// Stand-in for the Play Billing library's ProductDetails: one product of the store's catalogue.
package products;

import java.util.ArrayList;

/**
 * Unlike the library's ProductDetails, which is read through getters, this stub holds public
 * fields set only by its constructor.
 */
public final class PurchaseDetails {
    public final String productId;
    public final String productType;
    public final String title;
    public final String name;
    public final String description;
    public final ArrayList oneTimeOffers;
    public final ArrayList subscriptionOffers;

    public PurchaseDetails(final String productId, final String productType, final String title,
            final String name, final String description, final ArrayList oneTimeOffers,
            final ArrayList subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.name = name;
        this.description = description;
        this.oneTimeOffers = oneTimeOffers;
        this.subscriptionOffers = subscriptionOffers;
    }

    /**
     * Gives the first list entry, or null when the list is null or empty.
     */
    public OfferInfo oneTimeOffer() {
        return oneTimeOffers == null || oneTimeOffers.isEmpty() ? null : (OfferInfo) oneTimeOffers.get(0);
    }
}
