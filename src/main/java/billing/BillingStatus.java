/*
 * Immutable pair of a billing response code and its debug message.
 */
package billing;

public final class BillingStatus {
    public final int responseCode;
    public final String debugMessage;

    public BillingStatus(final int responseCode, final String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
