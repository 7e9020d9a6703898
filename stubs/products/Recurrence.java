// Stand-in for the Play Billing library's pricing phase: price, period, cycles and recurrence mode.
package products;

/**
 * Unlike the library's PricingPhase, which is read through getters, this stub only holds the
 * values its constructor gets.
 */
public final class Recurrence {
    public final int billingCycleCount;
    public final int recurrenceMode;
    public final long priceMicros;
    public final String billingPeriod;
    public final String formattedPrice;
    public final String currencyCode;

    public Recurrence(final int billingCycleCount, final int recurrenceMode, final long priceMicros,
            final String billingPeriod, final String formattedPrice, final String currencyCode) {
        this.billingCycleCount = billingCycleCount;
        this.recurrenceMode = recurrenceMode;
        this.priceMicros = priceMicros;
        this.billingPeriod = billingPeriod;
        this.formattedPrice = formattedPrice;
        this.currencyCode = currencyCode;
    }
}
