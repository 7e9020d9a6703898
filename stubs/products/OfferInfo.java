// Stand-in for the Play Billing library's one-time purchase offer: its price.
package products;

public final class OfferInfo {
    public final long priceMicros;
    public final String formattedPrice;
    public final String currencyCode;

    public OfferInfo(final long priceMicros, final String formattedPrice, final String currencyCode) {
        this.priceMicros = priceMicros;
        this.formattedPrice = formattedPrice;
        this.currencyCode = currencyCode;
    }
}
