// Stand-in for the Play Billing library's BillingResult: a response code and its message.
package products;

public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(final int responseCode, final String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
