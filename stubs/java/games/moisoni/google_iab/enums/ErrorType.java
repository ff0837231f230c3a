/*
 * Stand-in for the billing library's error types (see BillingConnector).
 */
package games.moisoni.google_iab.enums;

public enum ErrorType {
    BILLING_UNAVAILABLE
}
