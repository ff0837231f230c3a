/*
 * Drives the purchase screen for a chosen country under Robolectric against the stub server, which
 * has stock for brazil and none for chile. The tests check the flag, prefix and price text. They
 * check that an unpaid click orders nothing and that a paid one stores a number, starts
 * HistoryManager and leaves CloseAll and OpenPopup sticky. They also check that a second purchase
 * is refused while the first is followed, that an empty stock leaves a free number for the next
 * purchase, and that Cancel closes the screen.
 */
package com.jalnotia.visi.innapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.jalnotia.visi.API.HistoryNumber;
import com.jalnotia.visi.AppConfig;
import com.jalnotia.visi.AppTest;
import com.jalnotia.visi.Events.CloseAll;
import com.jalnotia.visi.Events.OpenPopup;
import com.jalnotia.visi.Managers.FirebaseManager;
import com.jalnotia.visi.Managers.HistoryManager;
import com.jalnotia.visi.R;
import com.jalnotia.visi.countryreyclerview.Country;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InAppPurchaseTest extends AppTest {

    /**
     * Passes the country in the intent under selectedCountry, then waits until the price text is
     * no longer empty, since the tests read it or click after that.
     */
    static InAppPurchase open(String name, String prefix, String code, String key) throws InterruptedException {
        Intent intent = new Intent().putExtra("selectedCountry", new Country(name, prefix, code, key));
        InAppPurchase activity = Robolectric.buildActivity(InAppPurchase.class, intent).setup().get();
        TextView price = activity.findViewById(R.id.priceText);
        waitFor(() -> price.getText().length() > 0);
        return activity;
    }

    static InAppPurchase openBrazil() throws InterruptedException {
        return open("Brazil", "+55", "BR", "brazil");
    }

    /** Pays for a Brazilian number on the purchase screen, as a test's own call to billing may. */
    public static InAppPurchase payForBrazil() throws InterruptedException {
        InAppPurchase activity = openBrazil();
        // With setPaid(true) the click goes ahead as paid; without it, unpaidPurchaseOrdersNothing
        // gets BILLING_UNAVAILABLE.
        activity.billingConnector.setPaid(true);
        activity.findViewById(R.id.linearLayoutPurchase).performClick();
        return activity;
    }

    /**
     * Message of the most recent AlertDialog Robolectric saw, whichever screen showed it.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsFlagPrefixAndPrice() throws Exception {
        InAppPurchase activity = openBrazil();
        ImageView flag = activity.findViewById(R.id.imageView5);
        assertEquals(R.drawable.br, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("+55 - XXXX - XXXX - XXXX", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
        assertEquals("$0.99 - Continue", ((TextView) activity.findViewById(R.id.priceText)).getText().toString());

        // A static flag read when the screen is built, so it shows only on the second openBrazil.
        AppConfig.shouldShowPrice = false;
        assertEquals("Continue", ((TextView) openBrazil().findViewById(R.id.priceText)).getText().toString());
    }

    @Test
    public void unpaidPurchaseOrdersNothing() throws Exception {
        InAppPurchase activity = openBrazil();
        activity.findViewById(R.id.linearLayoutPurchase).performClick();
        // The error arrives as a toast, which may come only after the looper has run, so the test
        // waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error type: BILLING_UNAVAILABLE"));
        assertTrue(FirebaseManager.shared.getNumbers().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPurchaseBuysNumberAndRefusesAnotherMeanwhile() throws Exception {
        InAppPurchase activity = payForBrazil();
        List<HistoryNumber> numbers = FirebaseManager.shared.getNumbers();
        waitFor(() -> !numbers.isEmpty());

        HistoryNumber order = numbers.get(0);
        assertEquals("PENDING", order.getStatus());
        assertEquals("1", order.getOrderID());
        // The new order's phone number is shown as a toast.
        assertEquals(order.getNumber(), ShadowToast.getTextOfLatestToast());
        assertEquals(numbers, FirebaseDatabase.getInstance().getReference("user").child("numbers").getValue());
        assertTrue(activity.isFinishing());
        assertTrue(HistoryManager.shared.isRunning());
        // A second of looper time first, so that work posted with a delay of up to one second has
        // run.
        passSeconds(1);
        assertNotNull(EventBus.getDefault().getStickyEvent(CloseAll.class));
        assertNotNull(EventBus.getDefault().getStickyEvent(OpenPopup.class));

        payForBrazil();
        assertEquals("You have to complete current process before buy new number", dialogMessage());
        assertEquals(1, numbers.size());
    }

    @Test
    public void noStockGivesFreeNumberForTheNextPurchase() throws Exception {
        InAppPurchase activity = open("Chile", "+56", "CL", "chile");
        activity.billingConnector.setPaid(true);
        activity.findViewById(R.id.linearLayoutPurchase).performClick();
        // Chile has no stock, so instead of storing an order the purchase sets the free-number
        // flag.
        waitFor(() -> AppConfig.userHaveNumber);
        assertEquals("No available number.Dont worry. You didn't spend balance!", dialogMessage());
        assertTrue(FirebaseManager.shared.getNumbers().isEmpty());

        InAppPurchase free = openBrazil();
        // With the flag set, the price text offers a free number. The click then buys without
        // setPaid, and the purchase clears the flag.
        assertEquals("Continue for free", ((TextView) free.findViewById(R.id.priceText)).getText().toString());
        free.findViewById(R.id.linearLayoutPurchase).performClick();
        waitFor(() -> !FirebaseManager.shared.getNumbers().isEmpty());
        assertFalse(AppConfig.userHaveNumber);
    }

    @Test
    public void cancelClosesScreen() throws Exception {
        InAppPurchase activity = openBrazil();
        ArrayList<View> found = new ArrayList<>();
        // The control is found by its visible text, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, "Cancel", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
