/*
 * Immutable one-time price. priceMicros is the amount in millionths of the currency unit, so
 * 1990000 stands for 1.99.
 */
package billing;

public final class PriceRecord {
    public final long priceMicros;
    public final String formattedPrice;
    public final String currencyCode;

    public PriceRecord(final long priceMicros, final String formattedPrice, final String currencyCode) {
        this.priceMicros = priceMicros;
        this.formattedPrice = formattedPrice;
        this.currencyCode = currencyCode;
    }
}
