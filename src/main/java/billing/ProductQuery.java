/*
 * Immutable holder of a query kind number; its value is not checked.
 */
package billing;

/**
 * The query kind that LocaleSupplier's kinds 1-5 hand out.
 */
public final class ProductQuery {
    public final int kind;

    public ProductQuery(final int kind) {
        this.kind = kind;
    }
}
