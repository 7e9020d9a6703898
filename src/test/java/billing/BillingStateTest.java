package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import builders.RecurrenceSet;

import calls.MethodCallArgs;

import com.example.gridcraft_vpn.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import products.OfferInfo;
import products.PurchaseDetails;
import products.PurchaseItem;
import products.Recurrence;
import products.TrialInfo;

import support.Reply;

@RunWith(RobolectricTestRunner.class)
public class BillingStateTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final BillingState state = (BillingState) activity.channels.get("billing");

    private PurchaseSnapshot query(final String... ids) throws Exception {
        final Reply reply = new Reply();
        state.onCall(new MethodCallArgs("queryProductDetails", Map.of("productIds", List.of(ids))), reply);
        return (PurchaseSnapshot) reply.await().value;
    }

    private PurchaseDetails add(final String id, final String type, final ArrayList oneTime, final ArrayList subs) {
        final PurchaseDetails details = new PurchaseDetails(id, type, "T " + id, "N " + id, "D " + id, oneTime, subs);
        state.client.catalogue.put(id, details);
        return details;
    }

    @Test
    public void queryAnswersRecordsUnfetchedIdsAndCachesDetails() throws Exception {
        final ArrayList phases = new ArrayList(List.of(
                new Recurrence(0, 1, 4990000L, "P1M", "$4.99", "USD"),
                new Recurrence(3, 2, 990000L, "P1W", "$0.99", "USD")));
        final PurchaseDetails pro = add("pro", "subs", null, new ArrayList(List.of(new PurchaseItem(
                "monthly", "intro", "tok", List.of("tag"), new RecurrenceSet(phases), new TrialInfo(12, 6)))));
        final PurchaseDetails coins = add("coins", "inapp",
                new ArrayList(List.of(new OfferInfo(1500000L, "$1.50", "USD"))), null);

        final PurchaseSnapshot snapshot = query("pro", "missing", "coins");

        assertEquals(0, snapshot.status.responseCode);
        assertEquals("", snapshot.status.debugMessage);
        assertEquals(2, snapshot.productDetails.size());
        final PurchaseRecord sub = (PurchaseRecord) snapshot.productDetails.get(0);
        assertEquals("D pro", sub.description);
        assertEquals("N pro", sub.name);
        assertEquals("pro", sub.productId);
        assertEquals(ProductType.SUBS, sub.productType);
        assertEquals("T pro", sub.title);
        assertNull(sub.oneTimeOffer);
        assertNull(sub.oneTimeOffers);
        final PurchaseItemRecord offer = sub.subscriptionOffers.get(0);
        assertEquals(List.of("monthly", "intro", "tok", List.of("tag")),
                List.of(offer.basePlanId, offer.offerId, offer.offerToken, offer.offerTags));
        assertEquals(12, offer.installmentPlan.commitmentPaymentsCount);
        assertEquals(6, offer.installmentPlan.subsequentCommitmentPaymentsCount);
        final RecurrenceRecord first = offer.pricingPhases.get(0);
        assertEquals(RecurrenceMode.INFINITE_RECURRING, first.recurrenceMode);
        assertEquals(List.of(0, 4990000L, "P1M", "$4.99", "USD"), List.of(first.billingCycleCount,
                first.priceMicros, first.billingPeriod, first.formattedPrice, first.currencyCode));
        final RecurrenceRecord second = offer.pricingPhases.get(1);
        assertEquals(RecurrenceMode.FINITE_RECURRING, second.recurrenceMode);
        assertEquals(3, second.billingCycleCount);

        final PurchaseRecord inApp = (PurchaseRecord) snapshot.productDetails.get(1);
        assertEquals(ProductType.INAPP, inApp.productType);
        assertNull(inApp.subscriptionOffers);
        assertEquals(List.of(1500000L, "$1.50", "USD"), List.of(inApp.oneTimeOffer.priceMicros,
                inApp.oneTimeOffer.formattedPrice, inApp.oneTimeOffer.currencyCode));
        assertEquals("$1.50", inApp.oneTimeOffers.get(0).formattedPrice);

        assertEquals(1, snapshot.unfetchedProducts.size());
        assertEquals("missing", ((ProductIdRecord) snapshot.unfetchedProducts.get(0)).productId);
        assertEquals(Map.of("pro", pro, "coins", coins), state.productDetailsCache);
    }

    @Test
    public void aTypeOtherThanInappOrSubsMapsToInapp() throws Exception {
        add("odd", "other", null, null);
        assertEquals(ProductType.INAPP, ((PurchaseRecord) query("odd").productDetails.get(0)).productType);
    }
}
