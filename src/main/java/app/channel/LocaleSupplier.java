/*
 * Returns a value chosen by kind. Kind 0 gives the country code of the default locale. Every other
 * kind, including unlisted ones, gives a new ProductQuery built from a fixed number.
 */
package app.channel;

import billing.ProductQuery;

import functions.ValueSupplier;

import java.util.Locale;

public final class LocaleSupplier implements ValueSupplier {

    public final int kind;

    public LocaleSupplier(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return Locale.getDefault().getCountry();

            // Kinds 1 and 2 both build ProductQuery(0). Kind 3 uses 2, kind 4 uses 1, and any
            // other kind uses 3.
            case 1:
                return new ProductQuery(0);

            case 2:
                return new ProductQuery(0);

            case 3:
                return new ProductQuery(2);

            case 4:
                return new ProductQuery(1);

            default:
                return new ProductQuery(3);
        }
    }
}
