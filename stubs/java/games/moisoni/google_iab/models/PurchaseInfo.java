/*
 * Stand-in for the billing library's purchase (see BillingConnector).
 */
package games.moisoni.google_iab.models;

public class PurchaseInfo {

    private final String sku;
    private final String purchaseToken;

    public PurchaseInfo(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
