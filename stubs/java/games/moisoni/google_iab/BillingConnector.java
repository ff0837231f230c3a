/*
 * Stand-in for the billing library games.moisoni.google_iab, which the registry does not serve,
 * with just the members the app calls. It fetches the consumable products with a price and
 * answers every purchase unpaid; only a test's own call to setPaid makes it pay.
 */
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import games.moisoni.google_iab.enums.ErrorType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingConnector {

    private static final String PRICE = "$0.99";

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private List<String> consumableIds = new ArrayList<>();
    private BillingEventListener listener;
    private boolean autoConsume;
    private boolean logging;
    private boolean ready;
    private boolean paid;

    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector setConsumableIds(List<String> consumableIds) {
        this.consumableIds = consumableIds;
        return this;
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector autoConsume() {
        autoConsume = true;
        return this;
    }

    public BillingConnector enableLogging() {
        logging = true;
        return this;
    }

    /** Reports the consumable products, once the listener is set. */
    public BillingConnector connect() {
        ready = true;
        mainThread.post(() -> {
            List<SkuInfo> products = new ArrayList<>();
            for (String id : consumableIds) {
                products.add(new SkuInfo(id, PRICE));
            }
            log("Products fetched: " + consumableIds);
            listener.onProductsFetched(products);
        });
        return this;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        this.listener = listener;
    }

    public void purchase(Activity activity, String productId) {
        mainThread.post(() -> {
            if (!paid) {
                log("Purchase not paid: " + productId);
                listener.onBillingError(this, new BillingResponse(ErrorType.BILLING_UNAVAILABLE, "Payment is not available", 3));
                return;
            }
            PurchaseInfo purchase = new PurchaseInfo(productId, UUID.randomUUID().toString());
            listener.onProductsPurchased(Collections.singletonList(purchase));
            if (autoConsume && consumableIds.contains(productId)) {
                listener.onPurchaseConsumed(purchase);
            }
        });
    }

    /** For tests only: whether purchases are paid from now on. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isReady() {
        return ready;
    }

    public void release() {
        ready = false;
    }

    private void log(String message) {
        if (logging) {
            Log.d("BillingConnector", message);
        }
    }
}
