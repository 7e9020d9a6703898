/*
 * Two static adapters: one runs the core's delay measurement for a config and URL, the other turns
 * a billing result into the record sent to Dart.
 */
package com.google.android.gms.internal.play_billing;

import billing.BillingStatus;

import libv2ray.Libv2ray;

import products.BillingResult;

public final class Helpers {
    private Helpers() {
    }

    /**
     * The outbound delay in ms that the core measures for config against url.
     */
    public static Object measureOutboundDelay(final String config, final String url) throws Exception {
        // Exceptions from the core reach the caller unchanged; the result is boxed as Object.
        return Libv2ray.measureOutboundDelay(config, url);
    }

    /**
     * The billing result as the plain status record handed to the Dart side.
     */
    public static BillingStatus toBillingStatus(final BillingResult result) {
        // Copies only the response code and debug message.
        return new BillingStatus(result.responseCode, result.debugMessage);
    }
}
