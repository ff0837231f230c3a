/*
 * Tests HistoryManager's following of a bought order against the stub server. A paid Brazilian
 * purchase starts it, and each 5-second step of the main looper's clock lets one delayed check
 * run. The stored history and the running flag show where it stands.
 */
package com.jalnotia.visi.Managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.jalnotia.visi.API.HistoryNumber;
import com.jalnotia.visi.AppConfig;
import com.jalnotia.visi.AppTest;
import com.jalnotia.visi.innapppurchase.InAppPurchaseTest;

import java.util.List;

import org.junit.Test;

public class HistoryManagerTest extends AppTest {

    final List<HistoryNumber> numbers = FirebaseManager.shared.getNumbers();

    static Object stored() {
        return FirebaseDatabase.getInstance().getReference("user").child("numbers").getValue();
    }

    @Test
    public void followsPurchaseUntilSmsFinishesIt() throws Exception {
        InAppPurchaseTest.payForBrazil();
        waitFor(() -> !numbers.isEmpty());
        // Compared by identity below, so the wait ends once a later write, the first delayed
        // check's answer, has replaced it.
        Object bought = stored();
        passSeconds(5);
        waitFor(() -> stored() != bought);
        assertEquals("PENDING", numbers.get(0).getStatus());
        assertTrue(HistoryManager.shared.isRunning());

        call("sms/1?code=777");
        passSeconds(5);
        waitFor(() -> !HistoryManager.shared.isRunning());
        assertEquals("FINISHED", numbers.get(0).getStatus());
        assertEquals("777", numbers.get(0).getCode());
        assertTrue(call("check/1").contains("FINISHED"));
        assertEquals(numbers, stored());
        assertFalse(AppConfig.userHaveNumber);
    }

    @Test
    public void stopsWhenOrderEndsOrCallFails() throws Exception {
        InAppPurchaseTest.payForBrazil();
        waitFor(() -> !numbers.isEmpty());
        call("cancel/1");
        passSeconds(5);
        waitFor(() -> !HistoryManager.shared.isRunning());
        assertEquals("CANCELED", numbers.get(0).getStatus());

        // An id the server doesn't know gets an error answer with no body, so Follow clears
        // running.
        HistoryManager.shared.checkSms(new HistoryNumber("+1", "PENDING", "", "99"), false);
        assertTrue(HistoryManager.shared.isRunning());
        waitFor(() -> !HistoryManager.shared.isRunning());

        // With the server gone the call fails, and onFailure clears running.
        server.stop();
        HistoryManager.shared.checkSms(numbers.get(0), false);
        waitFor(() -> !HistoryManager.shared.isRunning());
    }
}
