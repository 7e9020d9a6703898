// Stand-in for the Play Billing library's subscription offer: a base plan's offer and its phases.
package products;

import builders.RecurrenceSet;

import java.util.List;

/**
 * Unlike the library's offer class, which is read through getters, this stub only holds the values
 * its constructor gets.
 */
public final class PurchaseItem {
    public final String basePlanId;
    public final String offerId;
    public final String offerToken;
    public final List<String> offerTags;
    public final RecurrenceSet pricingPhases;
    public final InstallmentPlan installmentPlan;

    public PurchaseItem(final String basePlanId, final String offerId, final String offerToken,
            final List<String> offerTags, final RecurrenceSet pricingPhases, final InstallmentPlan installmentPlan) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerToken = offerToken;
        this.offerTags = offerTags;
        this.pricingPhases = pricingPhases;
        this.installmentPlan = installmentPlan;
    }
}
