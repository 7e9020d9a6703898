package com.google.android.gms.internal.play_billing;

import billing.BillingStatus;

import libv2ray.Libv2ray;

import products.BillingResult;

public final class s1_2 {
    private s1_2() {
    }

    /**
     * The outbound delay in ms that the core measures for config against url.
     */
    public static Object z(final String config, final String url) throws Exception {
        return Libv2ray.measureOutboundDelay(config, url);
    }

    /**
     * The billing result as the plain status record handed to the Dart side.
     */
    public static BillingStatus v(final BillingResult result) {
        return new BillingStatus(result.responseCode, result.debugMessage);
    }
}
