/*
 * Sends calls through three of MainActivity's channels, "apps", "country" and "dns", using a Reply
 * that waits on the main looper. Launcher apps are registered through the shadow package manager,
 * and country sources through the shadow TelephonyManager. The tests check the answer shape:
 * listApps returns package/name maps, countryHint returns a lowercase code, and resolve returns an
 * address string or an INVALID_HOST error.
 */
package com.example.gridcraft_vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import calls.MethodCallArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Reply;

@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelsTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Reply call(final String channel, final String method, final Object arguments) throws Exception {
        final Reply reply = new Reply();
        activity.channels.get(channel).onCall(new MethodCallArgs(method, arguments), reply);
        return reply.await();
    }

    /**
     * Registers a ResolveInfo for the MAIN/LAUNCHER intent, so the app shows up in the query
     * listApps makes. The label is set as nonLocalizedLabel so the shadow package manager can
     * return it as the app's name.
     */
    private void addLauncherApp(final String packageName, final String label) {
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    @Test
    public void listAppsAnswersOtherLauncherAppsByName() throws Exception {
        addLauncherApp("org.zeta", "zeta");
        // The activity's own package is registered too, and the test expects it to be left out.
        // That is why three registered apps give only two entries.
        addLauncherApp(activity.getPackageName(), "self");
        addLauncherApp("org.alpha", "Alpha");

        final List<Map<String, Object>> apps = (List<Map<String, Object>>) call("apps", "listApps", null).value;

        assertEquals(2, apps.size());
        // Each entry is a map whose keys come out as "package" then "name". Entries are ordered by
        // name, so "Alpha" comes before "zeta" even though it was added last.
        assertEquals(List.of("package", "name"), new ArrayList<>(apps.get(0).keySet()));
        assertEquals("org.alpha", apps.get(0).get("package"));
        assertEquals("Alpha", apps.get(0).get("name"));
        assertEquals("zeta", apps.get(1).get("name"));
        // A method name the channel does not handle answers notImplemented instead of an error.
        assertTrue(call("apps", "other", null).notImplemented);
    }

    @Test
    public void countryHintPrefersTheNetworkThenTheLocale() throws Exception {
        final TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("DE");
        // The network country ISO "DE" is answered in lowercase.
        assertEquals("de", call("country", "countryHint", null).value);

        // With both the network and the SIM country blank, the hint falls back to the default
        // locale's country. Locale.CANADA gives "ca".
        shadowOf(telephony).setNetworkCountryIso("");
        shadowOf(telephony).setSimCountryIso("");
        // The default locale is global to the JVM, so it is restored in finally to keep later
        // tests unaffected.
        final Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.CANADA);
        try {
            assertEquals("ca", call("country", "countryHint", null).value);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void resolveAnswersAddressesAndRejectsABlankHost() throws Exception {
        final Reply localhost = call("dns", "resolve", Collections.singletonMap("host", "localhost"));
        assertTrue((String) localhost.value, ((String) localhost.value).contains("127.0.0.1"));

        // A host of only spaces counts as blank. It answers the error code INVALID_HOST, and no
        // value is set.
        final Reply blank = call("dns", "resolve", Collections.singletonMap("host", "  "));
        assertEquals("INVALID_HOST", blank.code);
        assertNull(blank.value);
    }
}
