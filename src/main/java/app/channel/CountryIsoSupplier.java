/*
 * Supplies a country ISO code from the given TelephonyManager: kind 0 reads the network country,
 * any other kind reads the SIM country, and a null manager yields null.
 */
package app.channel;

import android.telephony.TelephonyManager;

import functions.ValueSupplier;

public final class CountryIsoSupplier implements ValueSupplier {

    public final int kind;
    public final TelephonyManager manager;

    public CountryIsoSupplier(final TelephonyManager manager, final int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return manager == null ? null : manager.getNetworkCountryIso();

            default:
                return manager == null ? null : manager.getSimCountryIso();
        }
    }
}
