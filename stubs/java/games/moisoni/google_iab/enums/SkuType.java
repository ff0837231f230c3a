/*
 * Stand-in for the billing library's product types (see BillingConnector).
 */
package games.moisoni.google_iab.enums;

public enum SkuType {
    INAPP
}
