package example;

import billing.ProductIdRecord;
import billing.PurchaseSnapshot;

import calls.MethodCallArgs;

import com.example.gridcraft_vpn.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Reply;

/**
 * Plays the Dart side: starts MainActivity and sends one call through each channel of its table,
 * printing each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    /**
     * Set inside the test method rather than at construction.
     */
    private MainActivity activity;

    private Object send(final String channel, final String method, final Map<String, Object> arguments)
            throws Exception {
        final Reply reply = new Reply();
        activity.channels.get(channel).onCall(new MethodCallArgs(method, arguments), reply);
        reply.await();
        // Errors are turned into an "error code: message" string so every reply can be printed the
        // same way.
        return reply.code != null ? "error " + reply.code + ": " + reply.message : reply.value;
    }

    @Test
    public void sendsACallThroughEachChannel() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("apps.listApps -> " + send("apps", "listApps", null));
        System.out.println("country.countryHint -> " + send("country", "countryHint", null));
        System.out.println("dns.resolve -> " + send("dns", "resolve", Map.of("host", "localhost")));
        System.out.println("v2ray.getCoreVersion -> " + send("v2ray", "getCoreVersion", null));
        // The catalogue is not filled here. getting element 0 of unfetchedProducts throws unless
        // the query reports at least one unfetched id.
        final PurchaseSnapshot snapshot = (PurchaseSnapshot) send(
                "billing", "queryProductDetails", Map.of("productIds", List.of("premium_monthly")));
        System.out.println("billing.queryProductDetails -> status " + snapshot.status.responseCode
                + ", products " + snapshot.productDetails.size() + ", unfetched "
                + ((ProductIdRecord) snapshot.unfetchedProducts.get(0)).productId);
    }
}
