/*
 * The two product kinds; declaration order fixes their ordinals.
 */
package billing;

public enum ProductType {
    INAPP,
    SUBS
}
