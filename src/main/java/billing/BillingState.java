/*
 * Serves calls on the billing channel. Only queryProductDetails is handled: it creates two fresh
 * lists, queries the billing client with the ids from the call, and hands the client's answer and
 * both lists to a MethodCallDispatcher. That dispatcher's callback is result.success, so the
 * finished snapshot becomes the channel reply.
 */
package billing;

import android.content.Context;

import app.channel.MethodCallDispatcher;

import calls.CallHandler;
import calls.MethodCallArgs;

import common.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import products.BillingClient;
import products.ProductRef;
import products.PurchaseDetails;

import results.ResultCallback;

/**
 * The billing channel: queryProductDetails asks the billing client for the "productIds" list and
 * answers with a PurchaseSnapshot. Other methods are not implemented.
 */
public final class BillingState implements CallHandler {
    /** Product details by productId, filled by each query. */
    public final Map productDetailsCache = new HashMap();
    /**
     * One client per handler, created together with the handler.
     */
    public final BillingClient client = new BillingClient();

    /**
     * The context is not kept.
     */
    public BillingState(final Context context) {
    }

    @Override
    public void onCall(final MethodCallArgs call, final ResultCallback result) {
        // Any other method name answers notImplemented and returns before the client is used.
        if (!call.method.equals("queryProductDetails")) {
            result.notImplemented();
            return;
        }
        // New lists on each call, so overlapping queries never share them.
        final List<PurchaseDetails> details = new ArrayList<>();
        final List<ProductRef> unfetched = new ArrayList<>();
        // The method reference adapts result.success to PurchaseCallback. A missing productIds key
        // passes null to the client.
        new MethodCallDispatcher(this, 0, (PurchaseCallback) result::success).deliverPurchases(
                client.queryProductDetails(call.argument("productIds"), details, unfetched),
                new Pair(details, unfetched));
    }
}
