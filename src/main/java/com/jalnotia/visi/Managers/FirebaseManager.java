package com.jalnotia.visi.Managers;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnotia.visi.API.HistoryNumber;
import com.jalnotia.visi.AppConfig;

import java.util.ArrayList;

/**
 * Keeps the user's orders, newest first, and writes them and the free-number flag to the user's
 * record in the Realtime Database.
 */
public class FirebaseManager {

    public static final FirebaseManager shared = new FirebaseManager();

    private final ArrayList<HistoryNumber> numbers = new ArrayList<>();
    private final DatabaseReference user = FirebaseDatabase.getInstance().getReference("user");

    /** The history screen's adapter keeps this list by reference. */
    public ArrayList<HistoryNumber> getNumbers() {
        return numbers;
    }

    public void saveNumberPurchase(HistoryNumber number) {
        numbers.add(0, number);
        user.child("numbers").setValue(numbers);
    }

    public void updateNumberPurchase(HistoryNumber number) {
        for (int i = 0; i < numbers.size(); i++) {
            if (numbers.get(i).getOrderID().equals(number.getOrderID())) {
                numbers.set(i, number);
            }
        }
        user.child("numbers").setValue(numbers);
    }

    public void updateUserHaveNumber(boolean haveNumber) {
        AppConfig.userHaveNumber = haveNumber;
        user.child("haveNumber").setValue(haveNumber);
    }
}
