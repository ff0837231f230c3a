/*
 * Sells one phone number for the country passed in the launching intent. A tap on the purchase
 * area calls buy() at once when the user already holds a free credit. Otherwise it starts a Play
 * billing flow for the consumable product, which the connector acknowledges and consumes on its
 * own, and the consumed callback then calls buy(). buy() asks the API for a number using the
 * country key and auth key, and records it through FirebaseManager and HistoryManager. It then
 * closes this screen and posts sticky events that close and then reopen other screens. A refused
 * request asks FirebaseManager to restore the credit flag, so the next tap needs no new payment.
 */
package com.jalnotia.visi.innapppurchase;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnotia.visi.API.APIService;
import com.jalnotia.visi.API.ApiClient;
import com.jalnotia.visi.API.HistoryNumber;
import com.jalnotia.visi.API.Number;
import com.jalnotia.visi.AppConfig;
import com.jalnotia.visi.Events.CloseAll;
import com.jalnotia.visi.Events.OpenPopup;
import com.jalnotia.visi.Managers.FirebaseManager;
import com.jalnotia.visi.Managers.HistoryManager;
import com.jalnotia.visi.R;
import com.jalnotia.visi.countryreyclerview.Country;
import com.murgupluoglu.flagkit.FlagKit;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.ErrorType;
import games.moisoni.google_iab.enums.SkuType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InAppPurchase extends AppCompatActivity {

    RelativeLayout linearLayoutPurchase;
    APIService apiService;

    /**
     * Read from the "selectedCountry" extra: its code picks the flag, its prefix builds the masked
     * number and its key is sent when buying.
     */
    Country selectedCountry;

    TextView priceText;

    BillingConnector billingConnector;

    private final List<PurchaseInfo> purchasedInfoList = new ArrayList<>();
    private final List<SkuInfo> fetchedSkuInfoList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // The extra must be present, because selectedCountry is dereferenced straight away on the
        // following lines.
        selectedCountry =  (Country) getIntent().getSerializableExtra("selectedCountry");
        priceText =  findViewById(R.id.priceText);

        ImageView image = findViewById(R.id.imageView5);
        image.setImageResource(FlagKit.INSTANCE.getResId(getApplicationContext(), selectedCountry.getCode()));

        TextView maskedNumber = findViewById(R.id.textView6);
        // For a prefix "+44" this shows "+44 - XXXX - XXXX - XXXX".
        maskedNumber.setText(selectedCountry.getPrefix() + " - XXXX - XXXX - XXXX");

        // The service is created before the click listener and billing are set up, so buy() always
        // has it.
        apiService = ApiClient.getClient().create(APIService.class);
        iniViews();
        clickListener();
        // Billing is set up last; until products are fetched, priceText keeps the text from the
        // layout.
        initializeBillingClient();
    }

    public void iniViews(){
        linearLayoutPurchase = findViewById(R.id.linearLayoutPurchase);
    }

    public void clickListener(){
        linearLayoutPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A check already running in HistoryManager blocks every new purchase, whether
                // paid or free.
                if (HistoryManager.shared.isRunning()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InAppPurchase.this);
                    builder.setTitle("Error") .setMessage("You have to complete current process before buy new number");
                    builder.setNegativeButton("Ok", null);
                    //Creating dialog box
                    AlertDialog dialog  = builder.create();
                    dialog.show();
                } else {
                    // True means the user may take a number without paying; the error branch of
                    // buy() asks FirebaseManager to set it back to true.
                    if (AppConfig.userHaveNumber) {
                        buy();
                    } else {
                        // The product id must match the one registered in initializeBillingClient;
                        // buy() runs later from onPurchaseConsumed, not here.
                        billingConnector.purchase(InAppPurchase.this,  "consumable_purchase");
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Retrofit on Android delivers both callbacks on the main thread, so the dialogs, toasts and
     * Handlers below can touch the UI directly.
     */
    public void buy(){
        Call<Number> call = apiService.buyNumber(selectedCountry.getKey(),AppConfig.getAuthKey());
        call.enqueue(new Callback<Number>() {
            @Override
            public void onResponse(Call<Number>call, Response<Number> response) {
                // Only HTTP 200 counts as success, and the body is then assumed to be present.
                if (response.code() == 200 ) {
                    String phone = response.body().getPhone();
                    String status = response.body().getStatus();
                    String id = String.valueOf(response.body().getId());
                    HistoryNumber number = new HistoryNumber(phone, status, "", id);
                    FirebaseManager.shared.saveNumberPurchase(number);
                    // The credit is marked as spent before the SMS check starts for the new
                    // number.
                    FirebaseManager.shared.updateUserHaveNumber(false);
                    HistoryManager.shared.checkSms(number, true);
                    Toast.makeText(getApplicationContext(), phone, Toast.LENGTH_LONG).show();
                    // The screen closes first, and both Handlers post to the main looper, at 500
                    // ms and 1000 ms. CloseAll is therefore delivered before OpenPopup. Because
                    // the events are sticky, subscribers that register afterwards still receive
                    // them.
                    onBackPressed();
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            EventBus.getDefault().postSticky(new CloseAll());
                        }
                    };
                    handler.postDelayed(runnable, 500);

                    Handler handlerOpen = new Handler();
                    Runnable runnableOpen = new Runnable() {
                        public void run() {
                            EventBus.getDefault().postSticky(new OpenPopup());
                        }
                    };
                    handlerOpen.postDelayed(runnableOpen, 1000);


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InAppPurchase.this);
                    builder.setTitle("Error") .setMessage("No available number.Dont worry. You didn't spend balance!");
                    builder.setNegativeButton("Ok", null);
                    //Creating dialog box
                    AlertDialog dialog  = builder.create();
                    dialog.show();
                    // Any reply other than 200 restores the credit, so the next tap goes straight
                    // to buy() without charging again.
                    FirebaseManager.shared.updateUserHaveNumber(true);
                }
            }
            @Override
            public void onFailure(Call<Number>call, Throwable t) {
                // On a network or parsing failure the message is only shown; the credit flag is
                // left as it was.
                System.out.println(t.getLocalizedMessage());
                Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only the consumable id is registered. autoConsume consumes each successful purchase, which
     * fires onPurchaseConsumed and so buy(), and consuming the product also lets it be bought
     * again.
     */
    private void initializeBillingClient() {
        List<String> productIdList = new ArrayList<>();
        //consumable product type
        productIdList.add("consumable_purchase");

        //building the billing connector
        billingConnector = new BillingConnector(this, "YOUR_BILLING_LICENSE_KEY")
                .setConsumableIds(productIdList)
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();

        //listening for billing and product events
        billingConnector.setBillingEventListener(new BillingEventListener() {

            //getting product details
            @Override
            public void onProductsFetched(@NonNull List<SkuInfo> skuDetails) {
                // For the consumable product, the button text depends on three cases. With a free
                // credit it reads "Continue for free". Without one, it shows the price when
                // shouldShowPrice is set, for example "$0.99 - Continue", and otherwise just
                // "Continue". Every fetched product is kept in fetchedSkuInfoList.
                for (SkuInfo skuInfo : skuDetails) {
                    String sku = skuInfo.getSku();
                    String price = skuInfo.getPrice();
                    String json = skuInfo.getOriginalJson();

                    if (sku.equalsIgnoreCase("consumable_purchase")) {
                        Log.d("BillingConnector", "Product fetched: " + sku);
                        Log.d("BillingConnector", "Product price: " + price);
                        if (AppConfig.userHaveNumber) {
                            priceText.setText("Continue for free");
                        } else {
                            if (AppConfig.shouldShowPrice) {
                                priceText.setText( price + " - Continue");
                            }  else {
                                priceText.setText("Continue");
                            }
                        }
                    }

                    fetchedSkuInfoList.add(skuInfo);
                }
            }

            //getting purchases
            @Override
            public void onPurchasedProductsFetched(@NonNull SkuType skuType, @NonNull List<PurchaseInfo> purchaseInfoList) {
                // This only logs, and no state changes.
                for (PurchaseInfo purchaseInfo : purchaseInfoList) {
                    String sku = purchaseInfo.getSku();

                    if (sku.equalsIgnoreCase("non_consumable_id2")) {
                        Log.d("BillingConnector", "Purchased product fetched: " + sku);
                    }
                }
            }

            //getting new purchases
            @Override
            public void onProductsPurchased(@NonNull List<PurchaseInfo> purchases) {
                // Each new purchase is appended to purchasedInfoList; the number request waits for
                // consumption rather than starting here.
                for (PurchaseInfo purchaseInfo : purchases) {
                    String sku = purchaseInfo.getSku();
                    String token = purchaseInfo.getPurchaseToken();

                    if (sku.equalsIgnoreCase("subscription_id3")) {
                        Log.d("BillingConnector", "Product purchased: " + sku);
                        Toast.makeText(InAppPurchase.this, "Purchase token: " + token, Toast.LENGTH_SHORT).show();
                    }

                    purchasedInfoList.add(purchaseInfo);
                }
            }

            //getting acknowledged purchase
            @Override
            public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchaseInfo) {
                String sku = purchaseInfo.getSku();

                if (sku.equalsIgnoreCase("non_consumable_id2")) {
                    Log.d("BillingConnector", "Acknowledged: " + sku);
                }
            }

            //getting consumed purchase
            @Override
            public void onPurchaseConsumed(@NonNull PurchaseInfo purchaseInfo) {
                String sku = purchaseInfo.getSku();

                // buy() runs only after the consumable has been consumed, so the number request
                // follows a completed payment.
                if (sku.equalsIgnoreCase("consumable_purchase")) {
                    Log.d("BillingConnector", "Consumed: " + sku);
                    buy();
                }
            }

            //handling errors
            @Override
            public void onBillingError(@NonNull BillingConnector billingConnector, @NonNull BillingResponse billingResponse) {
                // Errors are logged and shown to the user, with no retry; the user can tap again.
                ErrorType errorType = billingResponse.getErrorType();
                int responseCode = billingResponse.getResponseCode();
                String debugMessage = billingResponse.getDebugMessage();

                Log.d("BillingConnector", "Error type: " + errorType + " Response code: " + responseCode + " Message: " + debugMessage);
                Toast.makeText(InAppPurchase.this, "Error type: " + errorType + " Response code: " + responseCode + " Message: " + debugMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the screen without buying anything.
     */
    public void cancelPurchasePage(View view){
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //release the billing client
        if (billingConnector != null && billingConnector.isReady()) {
            billingConnector.release();
        }
    }
}
