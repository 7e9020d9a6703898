/*
 * Serves several roles, chosen by which interface method is called, with owner and payload cast
 * differently for each. As a CallHandler, onCall routes channel method names to V2Ray setup,
 * start, stop, permission, delay and log tasks; there owner is the V2rayPlugin and payload a Pair
 * whose first element is the Context. deliverPurchases turns billing product details into record
 * objects and completes a PurchaseCallback. execute deletes stored events or records payload
 * failures, and apply loads events for a DispatchSpec from SQLite and attaches their metadata.
 * Service mode and config live in static V2rayState, which startV2Ray writes and stopV2Ray reads.
 */
package app.channel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;

import billing.BillingState;
import billing.BillingStatus;
import billing.InstallmentPlanRecord;
import billing.PriceRecord;
import billing.ProductIdRecord;
import billing.ProductType;
import billing.PurchaseCallback;
import billing.PurchaseDispatcher;
import billing.PurchaseItemRecord;
import billing.PurchaseRecord;
import billing.PurchaseSnapshot;
import billing.RecurrenceMode;
import billing.RecurrenceRecord;

import builders.MetadataBuilder;
import builders.RecurrenceSet;

import results.ResultCallback;

import com.google.android.gms.internal.play_billing.Helpers;

import common.Pair;

import compat.PermissionCompat;

import core.CoreManager;

import dev.amirzr.flutter_v2ray_client.v2ray.services.V2rayProxyOnlyService;
import dev.amirzr.flutter_v2ray_client.v2ray.services.V2rayVPNService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import libv2ray.Libv2ray;

import calls.CallHandler;
import calls.MethodCallArgs;

import metrics.FailureReason;

import org.json.JSONArray;
import org.json.JSONObject;

import plugin.CompatUtils;
import plugin.V2rayPlugin;

import priorities.Priority;

import products.BillingResult;
import products.InstallmentPlan;
import products.OfferInfo;
import products.ProductRef;
import products.PurchaseDetails;
import products.PurchaseItem;
import products.Recurrence;

import receivers.StatusReceiver;

import runtime.DispatchSpec;
import runtime.DispatchSpecBuilder;

import scheduling.EventStoreHolder;

import store.DatabaseFunction;
import store.EventMetadata;
import store.EventStore;
import store.StoreConfig;
import store.StoredEvent;

import sync.Task;

import app.tasks.TaskRunnable;

import util.Checks;
import util.CollectionUtils;
import util.EmptyLists;

import v2ray.V2rayCommand;
import v2ray.V2rayConfig;
import v2ray.V2rayState;
import v2ray.V2rayStatus;

import workers.DelayRunnable;

public final class MethodCallDispatcher implements Task, DatabaseFunction, CallHandler {

    /**
     * Request code passed to startActivityForResult when requestPermission launches the VPN
     * consent screen.
     */
    public static final int REQUEST_CODE_VPN_PREPARE = 24;
    /**
     * These mode values are stored in V2rayState.serviceMode. startV2Ray sets them, and stopV2Ray
     * reads them to choose which service to stop.
     */
    private static final int MODE_VPN_TUN = 1;
    private static final int MODE_PROXY_ONLY = 2;

    /**
     * kind picks the branch in execute. Each entry point casts owner and payload to different
     * types, so an instance has to be called through the method that matches what it was built
     * with.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public MethodCallDispatcher(final Object owner, final int kind, final Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Caches each product's details by productId and converts them to PurchaseRecord objects. It
     * also converts the unfetched refs in holder.second to ProductIdRecord objects, then passes
     * one snapshot with the billing status to PurchaseDispatcher.complete. A null list on either
     * side becomes EmptyLists.EMPTY.
     */
    public void deliverPurchases(final BillingResult result, final Pair holder) {
        final BillingState state = (BillingState) owner;
        final PurchaseCallback callback = (PurchaseCallback) payload;
        final List<PurchaseDetails> products = (List<PurchaseDetails>) holder.first;
        // If a productId appears twice, the later details overwrite the earlier cache entry.
        if (products != null) {
            for (final PurchaseDetails details : products) {
                state.productDetailsCache.put(details.productId, details);
            }
        }
        final BillingStatus status = Helpers.toBillingStatus(result);
        final List productRecords;
        if (products != null) {
            final ArrayList<PurchaseRecord> records = new ArrayList<>(CollectionUtils.collectionSize(products));
            productRecords = records;
            for (final PurchaseDetails details : products) {
                final String productType = details.productType;
                // Only "subs" maps to SUBS; "inapp" and any other text, for example "foo", map to
                // INAPP.
                final boolean inApp = productType.equals("inapp");
                ProductType type = ProductType.INAPP;
                if (!inApp && productType.equals("subs")) {
                    type = ProductType.SUBS;
                }

                // A product without a single one-time offer gets a null oneTimeRecord.
                final OfferInfo oneTimeOffer = details.oneTimeOffer();
                final PriceRecord oneTimeRecord;
                if (oneTimeOffer == null) {
                    oneTimeRecord = null;
                } else {
                    oneTimeRecord = new PriceRecord(
                            oneTimeOffer.priceMicros, oneTimeOffer.formattedPrice, oneTimeOffer.currencyCode);
                }

                final ArrayList oneTimeOffers = details.oneTimeOffers;
                final ArrayList<PriceRecord> oneTimeRecords;
                // Null entries in the offer list are dropped, so the record list can be shorter
                // than the source list.
                if (oneTimeOffers != null) {
                    oneTimeRecords = new ArrayList<>();
                    for (final Object item : oneTimeOffers) {
                        final OfferInfo offer = (OfferInfo) item;
                        final PriceRecord record;
                        if (offer == null) {
                            record = null;
                        } else {
                            record = new PriceRecord(offer.priceMicros, offer.formattedPrice, offer.currencyCode);
                        }
                        if (record != null) {
                            oneTimeRecords.add(record);
                        }
                    }
                } else {
                    // A missing offer list stays null here, unlike the outer product list, which
                    // falls back to empty.
                    oneTimeRecords = null;
                }

                final ArrayList subscriptionOffers = details.subscriptionOffers;
                final ArrayList<PurchaseItemRecord> subscriptionRecords;
                if (subscriptionOffers != null) {
                    subscriptionRecords = new ArrayList<>(CollectionUtils.collectionSize(subscriptionOffers));
                    for (final Object item : subscriptionOffers) {
                        final PurchaseItem offer = (PurchaseItem) item;
                        // Each subscription offer must carry pricingPhases with an items list; a
                        // null in either place throws NullPointerException.
                        final RecurrenceSet pricingPhases = offer.pricingPhases;
                        final ArrayList phases = (ArrayList) pricingPhases.items;
                        final ArrayList<RecurrenceRecord> phaseRecords =
                                new ArrayList<>(CollectionUtils.collectionSize(phases));
                        for (final Object phaseItem : phases) {
                            final Recurrence phase = (Recurrence) phaseItem;
                            final int recurrenceMode = phase.recurrenceMode;
                            // Recurrence mode 1 maps to INFINITE_RECURRING and 2 to
                            // FINITE_RECURRING. Any other value, for example 3, maps to
                            // NON_RECURRING.
                            final RecurrenceMode mode = recurrenceMode != 1
                                    ? recurrenceMode != 2 ? RecurrenceMode.NON_RECURRING : RecurrenceMode.FINITE_RECURRING
                                    : RecurrenceMode.INFINITE_RECURRING;
                            phaseRecords.add(new RecurrenceRecord(
                                    phase.billingCycleCount,
                                    mode,
                                    phase.priceMicros,
                                    phase.billingPeriod,
                                    phase.formattedPrice,
                                    phase.currencyCode));
                        }
                        final InstallmentPlan installmentPlan = offer.installmentPlan;
                        final InstallmentPlanRecord installmentRecord;
                        // An offer with no installment plan gets a null installment record.
                        if (installmentPlan == null) {
                            installmentRecord = null;
                        } else {
                            installmentRecord = new InstallmentPlanRecord(
                                    installmentPlan.commitmentPaymentsCount,
                                    installmentPlan.subsequentCommitmentPaymentsCount);
                        }
                        subscriptionRecords.add(new PurchaseItemRecord(
                                offer.basePlanId,
                                offer.offerId,
                                offer.offerToken,
                                offer.offerTags,
                                phaseRecords,
                                installmentRecord));
                    }
                } else {
                    subscriptionRecords = null;
                }

                records.add(new PurchaseRecord(
                        details.description,
                        details.name,
                        details.productId,
                        type,
                        details.title,
                        oneTimeRecord,
                        oneTimeRecords,
                        subscriptionRecords));
            }
        } else {
            productRecords = EmptyLists.EMPTY;
        }

        // Each unfetched product must have a non-null productId, or requireNonNull throws before
        // the callback is completed.
        final Iterable<ProductRef> unfetched = (List<ProductRef>) holder.second;
        final List unfetchedRecords;
        if (unfetched != null) {
            final ArrayList<ProductIdRecord> records = new ArrayList<>(CollectionUtils.collectionSize(unfetched));
            unfetchedRecords = records;
            for (final ProductRef product : unfetched) {
                records.add(new ProductIdRecord(Objects.requireNonNull(product.productId)));
            }
        } else {
            unfetchedRecords = EmptyLists.EMPTY;
        }
        // The status comes from the BillingResult whether or not either list is empty.
        PurchaseDispatcher.complete(
                new PurchaseSnapshot(status, productRecords, unfetchedRecords),
                callback);
    }

    /**
     * Dispatches on the method name. A name that matches no case falls through the switch without
     * calling result.
     */
    @Override
    public void onCall(final MethodCallArgs call, final ResultCallback result) {
        final V2rayPlugin plugin = (V2rayPlugin) owner;
        final Pair holder = (Pair) payload;
        final ExecutorService executor = plugin.executor;
        switch (call.method) {
            case "initializeV2Ray":
                initializeV2Ray(call, result, holder);
                break;
            case "getCoreVersion":
                getCoreVersion(result);
                break;
            case "startV2Ray":
                startV2Ray(call, result, holder);
                break;
            case "stopV2Ray":
                stopV2Ray(result, holder);
                break;
            case "requestPermission":
                // An Activity is needed both to show the notification prompt and to launch VPN
                // consent.
                final Activity activity = plugin.activity;
                if (activity == null) {
                    result.error("NO_ACTIVITY", "Activity is not available for permission request", null);
                    return;
                }
                // Only one VPN consent can wait at a time, because its reply is held in
                // plugin.pendingResult.
                if (plugin.pendingResult != null) {
                    result.error("ALREADY_ACTIVE", "A permission request is already running", null);
                    return;
                }
                // Request POST_NOTIFICATIONS for Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The notification prompt uses request code 1 and does not wait for an answer;
                    // the flow goes straight on to VPN consent.
                    if (PermissionCompat.checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                        PermissionCompat.requestPermissions(
                                plugin.activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }

                // VpnService.prepare returns null when consent is already granted, so the call is
                // answered true at once. Otherwise result is parked in pendingResult while the
                // consent activity runs.
                final Intent intent = VpnService.prepare(plugin.activity);
                if (intent != null) {
                    plugin.pendingResult = result;
                    plugin.activity.startActivityForResult(intent, REQUEST_CODE_VPN_PREPARE);
                } else {
                    result.success(true);
                }
                break;
            case "getServerDelay":
                // Delay probes and log work run on the plugin's executor and receive result, so
                // the reply is sent from the worker thread instead of blocking this one.
                executor.submit(new TaskRunnable(result, 11, call));
                break;
            case "getConnectedServerDelay":
                executor.submit(new DelayRunnable(call, result, holder, 2));
                break;
            case "getLogs":
                executor.submit(new TaskRunnable(holder, 12, result));
                break;
            case "clearLogs":
                // Kind 1 selects the clear-logs branch of LogClearRunnable, not its APP_LIST
                // error.
                executor.submit(new LogClearRunnable(result, 1));
                break;
        }
    }

    /**
     * Resolves the notification icon, copies the geo data assets to disk, stores the icon and app
     * name in V2rayState, and registers a fresh status receiver. It then answers null, even if the
     * asset copy failed.
     */
    private void initializeV2Ray(final MethodCallArgs call, final ResultCallback result, final Pair holder) {
        final String name = (String) call.argument("notificationIconResourceName");
        final String type = (String) call.argument("notificationIconResourceType");
        final Context context = (Context) holder.first;
        // getIdentifier returns 0 when no resource matches, and that 0 is then stored as the icon.
        final int identifier = context
                .getResources()
                .getIdentifier(name, type, context.getPackageName());

        // Copy the geo data files bundled as assets into the assets directory
        final File externalFilesDir = context.getExternalFilesDir("assets");
        final String assetsDir;
        if (externalFilesDir == null) {
            assetsDir = "";
        } else {
            // If the external "assets" directory does not exist yet, the app-private "assets"
            // directory is used instead.
            assetsDir = !externalFilesDir.exists()
                    ? context.getDir("assets", Context.MODE_PRIVATE).getAbsolutePath()
                    : externalFilesDir.getAbsolutePath();
        }
        try {
            for (final String asset : context.getAssets().list("")) {
                // The test is a substring match against the comma-joined text, so "geosite.dat"
                // and "geoip.dat" match, as would any asset name that occurs inside that text.
                if ("geosite.dat,geoip.dat".contains(asset)) {
                    final File file = new File(assetsDir, asset);
                    try (InputStream in = context.getAssets().open(asset);
                         OutputStream out = new FileOutputStream(file)) {
                        final byte[] buffer = new byte[1024];
                        while (true) {
                            final int read = in.read(buffer);
                            // read returns -1 at end of stream, and the loop also stops on a read
                            // of 0.
                            if (read <= 0) {
                                break;
                            }
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, so initialization still succeeds even without the geo
            // files.
            Log.e("Utilities", "copyAssets failed=>", e);
        }

        // Kept in static state so parseV2rayJsonFile can copy the icon and name into every new
        // config.
        V2rayState.applicationIcon = identifier;
        V2rayState.applicationName = "Flutter V2ray";

        // A repeated initialize replaces the receiver, so each broadcast is passed on once.
        final V2rayPlugin plugin = (V2rayPlugin) owner;
        if (plugin.statusReceiver != null) {
            context.unregisterReceiver(plugin.statusReceiver);
        }
        // The new receiver is stored on the plugin so the next initialize can unregister it.
        final StatusReceiver receiver = new StatusReceiver(0);
        plugin.statusReceiver = receiver;
        final String id = context.getPackageName();
        // Listens for a package-scoped action; for a package "a.b" the action is
        // "a.b.V2RAY_CONNECTION_INFO".
        final IntentFilter filter = new IntentFilter(id + ".V2RAY_CONNECTION_INFO");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            CompatUtils.registerReceiver(context, receiver, filter);
        } else {
            context.registerReceiver(receiver, filter);
        }

        result.success(null);
    }

    private void getCoreVersion(final ResultCallback result) {
        result.success(Libv2ray.checkVersionX());
    }

    /**
     * Sets the service mode from proxy_only, builds a config from the JSON, and starts the
     * matching service. The call is answered null even when parsing fails and no service starts.
     */
    private void startV2Ray(final MethodCallArgs call, final ResultCallback result, final Pair holder) {
        V2rayState.notificationDisconnectButtonName = (String) call.argument("notificationDisconnectButtonName");
        // Boolean.TRUE.equals treats a missing or non-boolean proxy_only as false, which selects
        // VPN mode.
        final boolean proxyOnly = Boolean.TRUE.equals(call.argument("proxy_only"));
        if (proxyOnly) {
            // The mode changes only while disconnected. A start during an active connection keeps
            // the current mode and sends the new config to that service.
            if (V2rayState.connectionState == V2rayStatus.V2RAY_DISCONNECTED) {
                V2rayState.serviceMode = MODE_PROXY_ONLY;
            }
        } else {
            if (V2rayState.connectionState == V2rayStatus.V2RAY_DISCONNECTED) {
                V2rayState.serviceMode = MODE_VPN_TUN;
            }
        }

        final Context ctx = (Context) holder.first;
        final String remark = (String) call.argument("remark");
        final String config = (String) call.argument("config");
        final ArrayList<String> blockedApps = (ArrayList<String>) call.argument("blocked_apps");
        final ArrayList<String> bypassSubnets = (ArrayList<String>) call.argument("bypass_subnets");
        final ArrayList<String> allowedApps = (ArrayList<String>) call.argument("allowed_apps");
        final V2rayConfig v2rayConfig = parseV2rayJsonFile(remark, config, blockedApps, bypassSubnets);
        // The result is stored even when it is null, so a failed parse also clears the shared
        // config.
        V2rayState.v2rayConfig = v2rayConfig;

        if (v2rayConfig != null) {
            // allowedApps is set after parsing because parseV2rayJsonFile initialises it to null.
            v2rayConfig.allowedApps = allowedApps;
            Intent intent = null;
            // If serviceMode holds neither mode, no intent is built and no service is started.
            if (V2rayState.serviceMode == MODE_PROXY_ONLY) {
                intent = new Intent(ctx, V2rayProxyOnlyService.class);
            } else if (V2rayState.serviceMode == MODE_VPN_TUN) {
                intent = new Intent(ctx, V2rayVPNService.class);
            }
            if (intent != null) {
                intent.putExtra("COMMAND", V2rayCommand.START_SERVICE);
                intent.putExtra("V2RAY_CONFIG", V2rayState.v2rayConfig);
                // Above API 25, that is from Android 8.0, a service started from the background
                // has to be started as a foreground service.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
                    CompatUtils.startForegroundService(ctx, intent);
                } else {
                    ctx.startService(intent);
                }
            }
        }
        result.success(null);
    }

    /**
     * Fills a V2rayConfig with defaults and the shared notification settings, reads the local
     * SOCKS port and the first outbound's server, then replaces policy and stats to turn on
     * traffic counting. Returns null for invalid JSON, for a missing inbounds array, or when the
     * first outbound has neither vnext nor servers.
     */
    private V2rayConfig parseV2rayJsonFile(
            final String remark,
            final String config,
            final ArrayList<String> blockedApps,
            final ArrayList<String> bypassSubnets) {
        final V2rayConfig message = new V2rayConfig();
        message.connectedServerAddress = "";
        message.connectedServerPort = "";
        // Default SOCKS port, used when no inbound declares protocol "socks".
        message.localSocks5Port = 10808;
        message.allowedApps = null;
        message.fullJsonConfig = null;
        message.enableTrafficStatistics = false;
        message.remark = remark;
        message.blockedApps = blockedApps;
        message.bypassSubnets = bypassSubnets;
        message.applicationIcon = V2rayState.applicationIcon;
        message.applicationName = V2rayState.applicationName;
        message.notificationDisconnectButtonName = V2rayState.notificationDisconnectButtonName;

        final JSONObject mapper;
        try {
            mapper = new JSONObject(config);
        } catch (Exception e) {
            Log.e(V2rayState.class.getName(), "parseV2rayJsonFile failed => ", e);
            return null;
        }

        final JSONArray inbounds;
        try {
            inbounds = mapper.getJSONArray("inbounds");
        } catch (Exception e) {
            Log.w(CoreManager.class.getSimpleName(), "startCore warn => can`t find inbound port of socks5 or http.");
            return null;
        }
        // The last socks inbound wins: socks on 10808 followed by socks on 1080 leaves 1080.
        // Entries without a protocol or port are skipped silently.
        for (int i = 0; i < inbounds.length(); i++) {
            try {
                if (inbounds.getJSONObject(i).getString("protocol").equals("socks")) {
                    message.localSocks5Port = inbounds.getJSONObject(i).getInt("port");
                }
            } catch (Exception ignored) {
            }

            try {
                if (inbounds.getJSONObject(i).getString("protocol").equals("http")) {
                    inbounds.getJSONObject(i).getInt("port");
                }
            } catch (Exception ignored) {
            }
        }

        try {
            // Only the first outbound is read. The server comes from settings.vnext[0], and
            // settings.servers[0] is tried only if that path fails.
            message.connectedServerAddress = mapper.getJSONArray("outbounds").getJSONObject(0)
                    .getJSONObject("settings").getJSONArray("vnext")
                    .getJSONObject(0).getString("address");
            // On Android, getString turns a numeric port into its text, so 443 is stored as "443".
            message.connectedServerPort = mapper.getJSONArray("outbounds").getJSONObject(0)
                    .getJSONObject("settings").getJSONArray("vnext")
                    .getJSONObject(0).getString("port");
        } catch (Exception e) {
            try {
                message.connectedServerAddress = mapper.getJSONArray("outbounds").getJSONObject(0)
                        .getJSONObject("settings").getJSONArray("servers")
                        .getJSONObject(0).getString("address");
                message.connectedServerPort = mapper.getJSONArray("outbounds").getJSONObject(0)
                        .getJSONObject("settings").getJSONArray("servers")
                        .getJSONObject(0).getString("port");
            } catch (Exception e1) {
                Log.e(V2rayState.class.getName(), "parseV2rayJsonFile failed => ", e1);
                return null;
            }
        }

        try {
            // Any policy and stats supplied by the user are discarded before the fixed ones below
            // are put in.
            if (mapper.has("policy")) {
                mapper.remove("policy");
            }
            if (mapper.has("stats")) {
                mapper.remove("stats");
            }
        } catch (Exception ignored) {
        }

        // If the rewrite fails, the original input text is kept and enableTrafficStatistics stays
        // false.
        String fullConfig = config;
        try {
            // Policy level 8 sets connection timeouts, and the system section enables outbound
            // uplink and downlink counters. Together with the empty stats object, this lets
            // traffic statistics be collected.
            mapper.put("policy", new JSONObject()
                    .put("levels", new JSONObject()
                            .put("8", new JSONObject()
                                    .put("connIdle", 300)
                                    .put("downlinkOnly", 1)
                                    .put("handshake", 4)
                                    .put("uplinkOnly", 1)
                            ))
                    .put("system", new JSONObject()
                            .put("statsOutboundUplink", true)
                            .put("statsOutboundDownlink", true)
                    )
            );
            mapper.put("stats", new JSONObject());
            fullConfig = mapper.toString();
            message.enableTrafficStatistics = true;
        } catch (Exception ignored) {
        }
        message.fullJsonConfig = fullConfig;
        return message;
    }

    /**
     * Sends STOP_SERVICE to the service for the current mode and clears the shared config. If
     * neither mode is set, nothing is sent, but the call is still answered null.
     */
    private void stopV2Ray(final ResultCallback result, final Pair holder) {
        final Context ctx = (Context) holder.first;
        Intent intent = null;
        if (V2rayState.serviceMode == MODE_PROXY_ONLY) {
            intent = new Intent(ctx, V2rayProxyOnlyService.class);
            V2rayState.v2rayConfig = null;
        } else if (V2rayState.serviceMode == MODE_VPN_TUN) {
            intent = new Intent(ctx, V2rayVPNService.class);
            V2rayState.v2rayConfig = null;
        }
        if (intent != null) {
            intent.putExtra("COMMAND", V2rayCommand.STOP_SERVICE);
            ctx.startService(intent);
        }
        result.success(null);
    }

    /**
     * Kind 1 deletes the given stored events by id. Any other kind records one INVALID_PAYLOD
     * failure per map entry, using the entry's key and its integer value.
     */
    @Override
    public Object execute() {
        switch (kind) {
            case 1: {
                final EventStoreHolder holder = (EventStoreHolder) owner;
                final Iterable events = (Iterable) payload;
                final EventStore store = holder.eventStore;
                // An empty collection runs no statement at all, so no DELETE is ever built without
                // ids.
                if (events.iterator().hasNext()) {
                    // The ids are joined into the SQL text by EventStore.joinIds instead of being
                    // bound as arguments.
                    final String sql = "DELETE FROM events WHERE _id in ".concat(EventStore.joinIds(events));
                    store.getDatabase().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                final EventStoreHolder holder = (EventStoreHolder) owner;
                for (final Map.Entry<String, Integer> event :
                        ((HashMap<String, Integer>) payload).entrySet()) {
                    holder.healthCounter.recordFailure(
                            event.getValue().intValue(),
                            FailureReason.INVALID_PAYLOD,
                            event.getKey());
                }
                return null;
            }
        }
    }

    /**
     * Loads up to maxItemsPerFetch events for the spec's priority, then fills the remaining space
     * with the other priorities in enum order. Next it queries event_metadata for all loaded ids
     * and rebuilds each event that has metadata, returning the combined list.
     */
    @Override
    public Object apply(final Object o) {
        final EventStore store = (EventStore) owner;

        final SQLiteDatabase db = (SQLiteDatabase) o;
        final DispatchSpec spec = (DispatchSpec) payload;
        final StoreConfig storeConfig = store.config;
        final List<StoredEvent> storedEvents =
                store.loadEvents(db, spec, storeConfig.maxItemsPerFetch);

        // Fill the remaining space with events of the other priorities.
        for (final Priority priority : Priority.values()) {
            if (priority == spec.priority) {
                continue;
            }

            // Example: with maxItemsPerFetch 100 and 70 events loaded, the next priority may load
            // 30; once the list is full, the loop stops.
            final int limit = storeConfig.maxItemsPerFetch - storedEvents.size();

            if (limit <= 0) {
                break;
            }
            final DispatchSpecBuilder builder = DispatchSpec.builder();
            builder.setBackendName(spec.backendName);
            // Priority.values() holds only enum constants, so this null branch cannot be taken for
            // these values.
            if (priority == null) {
                Checks.throwNullPointer("Null priority");
                return null;
            }
            builder.priority = priority;
            // Backend name and extras are copied, so the new spec differs from the original only
            // in priority.
            builder.extras = spec.extras;
            storedEvents.addAll(store.loadEvents(db, builder.build(), limit));
        }

        // metadata stored in an additional table, so we need a second query now to retrieve that.
        final Map<Long, Set<EventMetadata>> metadataMap =
                new HashMap<>();
        final StringBuilder idSetBuilder =
                new StringBuilder("event_id IN (");
        // Builds a selection such as "event_id IN (3,7,9)"; with no events the text is "event_id
        // IN ()".
        for (int i = 0; i < storedEvents.size(); ++i) {
            idSetBuilder.append(storedEvents.get(i).id);
            if (i < storedEvents.size() - 1) {
                idSetBuilder.append(',');
            }
        }
        idSetBuilder.append(')');

        final Cursor metadata =
                db.query(
                        /* table= */ "event_metadata",
                        /* columns= */ new String[]{"event_id", "name", "value"},
                        /* selection= */ idSetBuilder.toString(),
                        /* selectionArgs= */ null,
                        /* groupBy= */ null,
                        /* having= */ null,
                        /* orderBy= */ null);
        try {
            // Column 0 is event_id, column 1 name and column 2 value, matching the projection
            // above; rows are grouped into one set per event id.
            while (metadata.moveToNext()) {
                final long eid =
                        metadata.getLong(0);
                Set<EventMetadata> nmap = metadataMap.get(eid);
                if (nmap == null) {
                    nmap = new HashSet<>();
                    metadataMap.put(eid, nmap);
                }
                nmap.add(new EventMetadata(metadata.getString(1), metadata.getString(2)));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            metadata.close();
        }

        // process rebuilding the event map and enqueuing the constituent key/value pairs.
        final ListIterator<StoredEvent> iterator = storedEvents.listIterator();
        while (iterator.hasNext()) {
            final StoredEvent priorValue = iterator.next();
            final long eventId = priorValue.id;
            // Events with no metadata rows stay as they are. The others are replaced in place
            // through the ListIterator, so the list order is kept.
            if (metadataMap.containsKey(eventId)) {
                final MetadataBuilder nueBuilder = priorValue.payload.toBuilder();
                for (final EventMetadata md : metadataMap.get(eventId)) {
                    nueBuilder.addMetadata(md.name, md.value);
                }
                iterator.set(
                        new StoredEvent(
                                eventId, priorValue.context, nueBuilder.build()));
            }
        }
        return storedEvents;
    }
}
