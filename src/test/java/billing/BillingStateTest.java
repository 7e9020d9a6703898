/*
 * Checks the billing channel's queryProductDetails call against product details placed by hand
 * into the client's catalogue. The query helper sends the call through the activity's channel
 * table and waits for the PurchaseSnapshot. The tests then compare the snapshot's records field by
 * field: subscription offers with their pricing phases and installment plan, one-time offers, ids
 * the catalogue lacks, and the details cache kept on BillingState.
 */
package billing;

import static org.junit.Assert.assertEquals;

import builders.RecurrenceSet;

import calls.MethodCallArgs;

import com.example.gridcraft_vpn.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import products.InstallmentPlan;
import products.OfferInfo;
import products.PurchaseDetails;
import products.PurchaseItem;
import products.Recurrence;

import support.Reply;

@RunWith(RobolectricTestRunner.class)
public class BillingStateTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh activity and a
     * fresh BillingState with an empty catalogue.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final BillingState state = (BillingState) activity.channels.get("billing");

    private PurchaseSnapshot query(final String... ids) throws Exception {
        final Reply reply = new Reply();
        // The call carries a productIds list. The reply value is the snapshot, and await fails the
        // test if no answer arrives.
        activity.channels.get("billing").onCall(
                new MethodCallArgs("queryProductDetails", Map.of("productIds", List.of(ids))), reply);
        return (PurchaseSnapshot) reply.await().value;
    }

    private PurchaseDetails add(final String id, final String type, final ArrayList oneTime, final ArrayList subs) {
        final PurchaseDetails details = new PurchaseDetails(id, type, "T", "N", "D", oneTime, subs);
        // Whatever is put here is what the query finds. An id the catalogue lacks is reported as
        // unfetched instead.
        state.client.catalogue.put(id, details);
        return details;
    }

    @Test
    public void queryAnswersRecordsUnfetchedIdsAndCachesDetails() throws Exception {
        // The second constructor argument picks the recurrence mode: 1 maps to INFINITE_RECURRING
        // and 2 to FINITE_RECURRING, as the assertions below expect.
        final RecurrenceSet phases = new RecurrenceSet(new ArrayList(List.of(
                new Recurrence(0, 1, 4990000L, "P1M", "$4.99", "USD"), new Recurrence(3, 2, 99L, "P1W", "$0", "EUR"))));
        final PurchaseDetails pro = add("pro", "subs", null, new ArrayList(List.of(
                new PurchaseItem("base", "intro", "tok", List.of("tag"), phases, new InstallmentPlan(12, 6)))));
        final PurchaseDetails coins = add("coins", "inapp", new ArrayList(List.of(new OfferInfo(15L, "$1", "USD"))), null);

        // "missing" sits between two known ids. This checks that found products keep their request
        // order, pro then coins, while the unknown id goes to unfetchedProducts.
        final PurchaseSnapshot snapshot = query("pro", "missing", "coins");

        assertEquals(List.of(0, ""), List.of(snapshot.status.responseCode, snapshot.status.debugMessage));
        final PurchaseRecord sub = (PurchaseRecord) snapshot.productDetails.get(0);
        // Arrays.asList is used wherever null values are expected, because List.of rejects null
        // elements. A subscription product has no one-time offer fields.
        assertEquals(Arrays.asList("D", "N", "pro", ProductType.SUBS, "T", null, null), Arrays.asList(sub.description,
                sub.name, sub.productId, sub.productType, sub.title, sub.oneTimeOffer, sub.oneTimeOffers));
        final PurchaseItemRecord offer = sub.subscriptionOffers.get(0);
        assertEquals(List.of("base", "intro", "tok", List.of("tag"), 12, 6), List.of(offer.basePlanId, offer.offerId,
                offer.offerToken, offer.offerTags, offer.installmentPlan.commitmentPaymentsCount,
                offer.installmentPlan.subsequentCommitmentPaymentsCount));
        final RecurrenceRecord first = offer.pricingPhases.get(0);
        final RecurrenceRecord second = offer.pricingPhases.get(1);
        assertEquals(List.of(0, RecurrenceMode.INFINITE_RECURRING, 4990000L, "P1M", "$4.99", "USD",
                3, RecurrenceMode.FINITE_RECURRING, "EUR"), List.of(first.billingCycleCount, first.recurrenceMode,
                first.priceMicros, first.billingPeriod, first.formattedPrice, first.currencyCode,
                second.billingCycleCount, second.recurrenceMode, second.currencyCode));
        final PurchaseRecord inApp = (PurchaseRecord) snapshot.productDetails.get(1);
        // For an in-app product, oneTimeOffer is the first entry of oneTimeOffers, and
        // subscriptionOffers stays null.
        assertEquals(Arrays.asList("coins", ProductType.INAPP, 15L, "$1", "USD", "$1", null), Arrays.asList(
                inApp.productId, inApp.productType, inApp.oneTimeOffer.priceMicros, inApp.oneTimeOffer.formattedPrice,
                inApp.oneTimeOffer.currencyCode, inApp.oneTimeOffers.get(0).formattedPrice, inApp.subscriptionOffers));
        assertEquals(2, snapshot.productDetails.size());
        assertEquals(1, snapshot.unfetchedProducts.size());
        assertEquals("missing", ((ProductIdRecord) snapshot.unfetchedProducts.get(0)).productId);
        // Only the fetched products are cached, keyed by id; "missing" gets no entry.
        assertEquals(Map.of("pro", pro, "coins", coins), state.productDetailsCache);
    }

    @Test
    public void aTypeOtherThanInappOrSubsMapsToInapp() throws Exception {
        add("odd", "other", null, null);
        // Any type string other than "inapp" or "subs" comes back as INAPP.
        assertEquals(ProductType.INAPP, ((PurchaseRecord) query("odd").productDetails.get(0)).productType);
    }
}
