/*
 * Tests the history screen under Robolectric against the stub server. It covers how rows show each
 * status and how a row's dialog polls, refreshes, finishes, cancels and bans an order. Orders are
 * bought through the API or written into FirebaseManager, then MainActivity is launched and rows
 * are clicked. API answers arrive on OkHttp's threads and are handed to the main looper. So settle
 * waits until no call is running and the looper is idle before a test reads the dialog.
 */
package com.jalnotia.visi.numberhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.visi.API.APIService;
import com.jalnotia.visi.API.ApiClient;
import com.jalnotia.visi.API.HistoryNumber;
import com.jalnotia.visi.API.Number;
import com.jalnotia.visi.AppConfig;
import com.jalnotia.visi.AppTest;
import com.jalnotia.visi.Events.OpenPopupDetail;
import com.jalnotia.visi.MainActivity;
import com.jalnotia.visi.Managers.FirebaseManager;
import com.jalnotia.visi.R;
import com.jalnotia.visi.innapppurchase.InAppPurchaseTest;

import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NumberHistoryTest extends AppTest {

    final List<HistoryNumber> numbers = FirebaseManager.shared.getNumbers();

    /** Buys a number through the API and stores it, as the purchase screen does. */
    static void buy() throws Exception {
        // execute runs the call on this thread; body is null on an error answer.
        Number order = ApiClient.getClient().create(APIService.class).buyNumber("brazil", "").execute().body();
        FirebaseManager.shared.saveNumberPurchase(new HistoryNumber(order.getPhone(), order.getStatus(), "", String.valueOf(order.getId())));
    }

    /**
     * Kept so a test can destroy the screen it launched.
     */
    static ActivityController<MainActivity> main;

    static RecyclerView launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // A second of looper time lets posted work, such as laying out the rows, run before they
        // are looked up.
        passSeconds(1);
        // MainActivity sets the RecyclerView itself as content, so it is the only child here.
        return (RecyclerView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main looper until the number API has answered every call. */
    static void settle() throws InterruptedException {
        // ApiClient reuses one Retrofit while the URL is unchanged, so this is the OkHttpClient
        // the app's calls go through.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // Both checks are needed: a finished call may still have its callback queued on the
        // looper, and a callback may start a new call.
        waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens a row's dialog and waits for its first status check, so that a click can't race it. */
    static Dialog open(RecyclerView list, int position) throws InterruptedException {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * The tall screen qualifier lets all five rows be laid out, so each has a view holder to look
     * up.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void rowsShowPhoneAndStatus() {
        String[] statuses = {"RECEIVED", "PENDING", "FINISHED", "CANCELED", "BANNED"};
        int[] icons = {R.drawable.wait, R.drawable.wait, R.drawable.success, R.drawable.cancel_history, R.drawable.cancel_history};
        // Saved in reverse because saveNumberPurchase inserts at the front, which leaves status i
        // at position i.
        for (int i = statuses.length - 1; i >= 0; i--) {
            FirebaseManager.shared.saveNumberPurchase(new HistoryNumber("+5511" + i, statuses[i], "", String.valueOf(i)));
        }
        RecyclerView list = launch();
        for (int i = 0; i < statuses.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("+5511" + i, ((TextView) row.findViewById(R.id.country_number)).getText().toString());
            ImageView icon = row.findViewById(R.id.countryImagem);
            assertEquals(statuses[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        TextView finished = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.number_description);
        assertEquals("You transaction has been completed.", finished.getText().toString());

        // The rows leave the event bus with the screen
        main.destroy();
        // AppTest replaced the default bus before this test, so only this screen's rows could be
        // counted here.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(OpenPopupDetail.class));
    }

    @Test
    public void dialogPollsUntilSmsThenFinishes() throws Exception {
        buy();
        // Order 1 is the only one, at position 0.
        Dialog dialog = open(launch(), 0);
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.number_detail).startsWith("Please register the number"));

        // The next check, five looper seconds later, picks up the code.
        call("sms/1?code=481516");
        passSeconds(5);
        waitFor(() -> numbers.get(0).getStatus().equals("FINISHED"));
        waitFor(() -> text(dialog, R.id.verification_code_textview).equals("481516"));
        assertTrue(call("check/1").contains("FINISHED"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.verification_textview).getVisibility());
        assertFalse(AppConfig.userHaveNumber);
    }

    @Test
    public void dialogButtons() throws Exception {
        buy();
        buy();
        RecyclerView list = launch();
        // Position 1 holds order 1, because each buy inserts at the front.
        Dialog first = open(list, 1);
        click(first, R.id.button_finish);
        assertEquals("You cannot finish before receive code", ShadowToast.getTextOfLatestToast());

        call("sms/1?code=2718");
        // Refresh checks at once instead of waiting for the next poll. It stores the code, but the
        // status stays RECEIVED until finish is pressed.
        click(first, R.id.button_refresh);
        waitFor(() -> numbers.get(1).getCode().equals("2718"));
        assertEquals("RECEIVED", numbers.get(1).getStatus());
        click(first, R.id.button_finish);
        waitFor(() -> text(first, R.id.verification_code_textview).equals("2718"));
        assertTrue(call("check/1").contains("FINISHED"));
        click(first, R.id.cancel_alert_dialog);
        assertFalse(first.isShowing());

        Dialog second = open(list, 0);
        click(second, R.id.button_cancel);
        waitFor(() -> numbers.get(0).getStatus().equals("CANCELED"));
        assertTrue(AppConfig.userHaveNumber);
        assertEquals("You transaction has been cancelled.", text(second, R.id.number_detail));
        // Clears the flag that cancelling set, so the check after banning shows that the ban sets
        // it again.
        FirebaseManager.shared.updateUserHaveNumber(false);
        click(second, R.id.button_ban);
        waitFor(() -> numbers.get(0).getStatus().equals("BANNED"));
        assertTrue(AppConfig.userHaveNumber);
        // The first dialog was dismissed, and its row can still open a new one.
        assertTrue(open(list, 1).isShowing());
    }

    @Test
    public void errorAnswerLeavesOrderAsItWas() throws Exception {
        // The server doesn't know order 9 and answers 404
        FirebaseManager.shared.saveNumberPurchase(new HistoryNumber("+5511", "PENDING", "", "9"));
        Dialog dialog = open(launch(), 0);
        click(dialog, R.id.button_cancel);
        settle();
        assertTrue(dialog.isShowing());
        assertEquals("PENDING", numbers.get(0).getStatus());
    }

    @Test
    public void purchaseOpensNewOrderDialog() throws Exception {
        // Order 1 got its code, so the holder of the top row has seen one before order 2 takes it
        buy();
        call("sms/1?code=2718");
        FirebaseManager.shared.updateNumberPurchase(new HistoryNumber(numbers.get(0).getNumber(), "FINISHED", "2718", "1"));
        Dialog first = open(launch(), 0);
        click(first, R.id.cancel_alert_dialog);

        // Paying leaves OpenPopup sticky for MainActivity. After a second of looper time, the top
        // row's holder opens order 2's dialog.
        InAppPurchaseTest.payForBrazil();
        waitFor(() -> numbers.size() == 2);
        passSeconds(1);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The reused holder must show order 2 without order 1's code, so finishing is refused.
        click(dialog, R.id.button_finish);
        assertEquals("You cannot finish before receive code", ShadowToast.getTextOfLatestToast());

        call("sms/2?code=1234");
        passSeconds(5);
        waitFor(() -> text(dialog, R.id.verification_code_textview).equals("1234"));
    }
}
