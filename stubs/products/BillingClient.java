// Stand-in for the Play Billing library's client and the Play Store behind it: a product catalogue.
package products;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    /** The store's products by id; empty until a caller adds some. */
    public final Map<String, PurchaseDetails> catalogue = new HashMap<>();

    /**
     * Adds the catalogue's product for each id to details, and a ProductRef for each id it lacks to
     * unfetched; answers OK.
     */
    public BillingResult queryProductDetails(final List<String> productIds,
            final List<PurchaseDetails> details, final List<ProductRef> unfetched) {
        for (final String id : productIds) {
            final PurchaseDetails product = catalogue.get(id);
            if (product != null) {
                details.add(product);
            } else {
                unfetched.add(new ProductRef(id));
            }
        }
        // In this stub the response code is always 0, the library's OK, with an empty message,
        // even when no id is found; unlike the library, it never answers with a connection or
        // store error code.
        return new BillingResult(0, "");
    }
}
