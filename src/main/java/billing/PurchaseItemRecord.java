/*
 * Immutable description of one subscription offer: its base plan id, offer id and token, its tags,
 * its ordered pricing phases and an installment plan. Every value is stored as given.
 */
package billing;

import java.util.List;

public final class PurchaseItemRecord {
    public final String basePlanId;
    public final String offerId;
    public final String offerToken;
    public final List<String> offerTags;
    /**
     * Stored by reference, in the caller's order; the list is not copied.
     */
    public final List<RecurrenceRecord> pricingPhases;
    /**
     * May be null, because the constructor checks nothing.
     */
    public final InstallmentPlanRecord installmentPlan;

    public PurchaseItemRecord(final String basePlanId, final String offerId, final String offerToken,
            final List<String> offerTags, final List<RecurrenceRecord> pricingPhases,
            final InstallmentPlanRecord installmentPlan) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerToken = offerToken;
        this.offerTags = offerTags;
        this.pricingPhases = pricingPhases;
        this.installmentPlan = installmentPlan;
    }
}
