/*
 * Static helper that hands a snapshot to a callback on the calling thread; the class cannot be
 * instantiated.
 */
package billing;

public final class PurchaseDispatcher {
    private PurchaseDispatcher() {
    }

    /**
     * Hands snapshot to callback.
     */
    public static void complete(final PurchaseSnapshot snapshot, final PurchaseCallback callback) {
        callback.accept(snapshot);
    }
}
