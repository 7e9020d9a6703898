/*
 * Immutable pricing phase: how many billing cycles it lasts and how it recurs, its price in micros
 * with display text and currency code, and its billing period string.
 */
package billing;

public final class RecurrenceRecord {
    /**
     * Stored as given; the constructor does not check it against recurrenceMode.
     */
    public final int billingCycleCount;
    public final RecurrenceMode recurrenceMode;
    public final long priceMicros;
    /**
     * Kept as an opaque string; nothing here parses it.
     */
    public final String billingPeriod;
    public final String formattedPrice;
    public final String currencyCode;

    public RecurrenceRecord(final int billingCycleCount, final RecurrenceMode recurrenceMode,
            final long priceMicros, final String billingPeriod, final String formattedPrice,
            final String currencyCode) {
        this.billingCycleCount = billingCycleCount;
        this.recurrenceMode = recurrenceMode;
        this.priceMicros = priceMicros;
        this.billingPeriod = billingPeriod;
        this.formattedPrice = formattedPrice;
        this.currencyCode = currencyCode;
    }
}
