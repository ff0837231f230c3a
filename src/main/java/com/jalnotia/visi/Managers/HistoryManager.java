package com.jalnotia.visi.Managers;

import android.os.Handler;
import android.os.Looper;

import com.jalnotia.visi.API.APIService;
import com.jalnotia.visi.API.ApiClient;
import com.jalnotia.visi.API.HistoryNumber;
import com.jalnotia.visi.API.Number;
import com.jalnotia.visi.AppConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Follows a newly bought order in the background, as the history dialog does: checks it every
 * 5 s while it is RECEIVED or PENDING and finishes it once an SMS code has come.
 */
public class HistoryManager {

    public static final HistoryManager shared = new HistoryManager();

    private boolean running = false;

    public boolean isRunning() {
        return running;
    }

    /** Checks the order, 5 s from now when delayed, and goes on until it leaves the waiting states. */
    public void checkSms(HistoryNumber number, boolean delayed) {
        running = true;
        if (delayed) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> checkSms(number, false), 5000);
            return;
        }
        APIService service = ApiClient.getClient().create(APIService.class);
        service.checkNumber(Integer.parseInt(number.getOrderID()), AppConfig.getAuthKey()).enqueue(new Follow() {
            @Override
            void onOrder(Number order, String code) {
                String status = code.isEmpty() ? order.getStatus() : "FINISHED";
                HistoryNumber updated = new HistoryNumber(order.getPhone(), status, code, String.valueOf(order.getId()));
                FirebaseManager.shared.updateNumberPurchase(updated);
                if (status.equals("RECEIVED") || status.equals("PENDING")) {
                    checkSms(updated, true);
                } else if (status.equals("FINISHED")) {
                    finishOrder(updated);
                } else {
                    running = false;
                }
            }
        });
    }

    private void finishOrder(HistoryNumber number) {
        APIService service = ApiClient.getClient().create(APIService.class);
        service.finishOrder(Integer.parseInt(number.getOrderID()), AppConfig.getAuthKey()).enqueue(new Follow() {
            @Override
            void onOrder(Number order, String code) {
                FirebaseManager.shared.updateNumberPurchase(new HistoryNumber(order.getPhone(), order.getStatus(), code, String.valueOf(order.getId())));
                FirebaseManager.shared.updateUserHaveNumber(false);
                running = false;
            }
        });
    }

    /** Hands on the order and its first SMS code, or ""; a failed call stops the following. */
    private abstract class Follow implements Callback<Number> {
        abstract void onOrder(Number order, String code);

        @Override
        public void onResponse(Call<Number> call, Response<Number> response) {
            if (response.body() == null) {
                running = false;
                return;
            }
            Number order = response.body();
            onOrder(order, order.getSms().isEmpty() ? "" : order.getSms().get(0).getCode());
        }

        @Override
        public void onFailure(Call<Number> call, Throwable t) {
            running = false;
        }
    }
}
