/*
 * Lists purchased number orders in a RecyclerView and opens a detail dialog for an order when its
 * row is tapped or when an OpenPopupDetail event reaches the row at position 0. Each row's icon
 * and text come from the order's status string. The dialog talks to the order API through
 * Retrofit. checkSms polls every five seconds while the order is RECEIVED or PENDING, and the
 * Refresh, Cancel, Ban and Finish buttons each send one call. Every answer is rebuilt into a
 * HistoryNumber, written through FirebaseManager and painted by updateUI, while the adapter's list
 * is only read by position and never written here.
 */
package com.jalnotia.visi.numberhistory;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.jalnotia.visi.API.APIService;
import com.jalnotia.visi.API.ApiClient;
import com.jalnotia.visi.API.HistoryNumber;
import com.jalnotia.visi.API.Number;
import com.jalnotia.visi.AppConfig;
import com.jalnotia.visi.Events.OpenPopupDetail;
import com.jalnotia.visi.Managers.FirebaseManager;
import com.jalnotia.visi.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NumberHistoryRecyclerAdapter extends RecyclerView.Adapter<NumberHistoryRecyclerAdapter.MyViewHolder> {

    /**
     * Stored by reference, so this is the caller's list; every position used by rows, dialogs and
     * button handlers indexes into it.
     */
    private ArrayList<HistoryNumber> descList;
    Context context;

    /**
     * Each holder owns one inflated dialog view and its own userReceiveCode flag. The view carries
     * over when the holder is recycled and rebound to another row; the flag is set again by updateUI.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView numberDescription;
        private TextView countryNumber;
        private ImageView imageView;
        View v;

        /**
         * Built once per holder with no parent and used as the content of every dialog this holder
         * opens, so all the dialog fields below belong to this one view tree.
         */
        View dialogView;

        ImageView imageStatus;
        Button btnCancel;
        Button btnBan;
        Button btnFinish;
        Button btnRefresh;
        TextView detailTextView;
        GifImageView loadingGif;
        LinearLayout cancelAlertDialog;
        TextView verificationTextView;
        TextView verificationCodeTextView;

        boolean userReceiveCode = false;
        public MyViewHolder(View itemView) {
            super(itemView);
            v = itemView;
            numberDescription = itemView.findViewById(R.id.number_description);
            countryNumber = itemView.findViewById(R.id.country_number);
            imageView = itemView.findViewById(R.id.countryImagem);

            // A freshly constructed holder cannot already be on the bus, so it registers here and
            // can receive OpenPopupDetail before its row is first attached.
            if (!EventBus.getDefault().isRegistered(MyViewHolder.this)) {
                EventBus.getDefault().register(MyViewHolder.this);
            } else {
                EventBus.getDefault().unregister(MyViewHolder.this);
            }
            // Registered only while the row is on screen, so the bus lets go of it with the list
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (!EventBus.getDefault().isRegistered(MyViewHolder.this))
                        EventBus.getDefault().register(MyViewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    EventBus.getDefault().unregister(MyViewHolder.this);
                }
            });

            dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.custom_alert_dialog, null, false);

             imageStatus = dialogView.findViewById(R.id.imageview_status);
             btnCancel = dialogView.findViewById(R.id.button_cancel);
             btnBan = dialogView.findViewById(R.id.button_ban);
             btnFinish = dialogView.findViewById(R.id.button_finish);
             btnRefresh = dialogView.findViewById(R.id.button_refresh);
             detailTextView = dialogView.findViewById(R.id.number_detail);
             loadingGif = dialogView.findViewById(R.id.loading_gif);
             cancelAlertDialog = dialogView.findViewById(R.id.cancel_alert_dialog);
             verificationTextView = dialogView.findViewById(R.id.verification_textview);
             verificationCodeTextView = dialogView.findViewById(R.id.verification_code_textview);


            // The position is read at tap time, so the dialog opens for the row's current place in
            // the list.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    showCustomAlertDialog(position);

                }
            });
        }

        /**
         * Every registered holder receives the event on the main thread, and only the one at
         * position 0 opens its dialog. Any exception is logged and swallowed. The event is then
         * removed from the bus's sticky store, if held there, whether or not a dialog opened.
         */
        @AllowConcurrentEvents
        @Subscribe(threadMode = ThreadMode.MAIN ,sticky = false)
        public void openPopup(OpenPopupDetail event){
            try{
                Log.e("alp", String.valueOf(getPosition()));
                if(getPosition() == 0)
                    showCustomAlertDialog(0);
            }catch (Exception e){
                Log.e("alp", e.getMessage());
            }
            EventBus.getDefault().removeStickyEvent(event);
        }


        /**
         * One status check of the order. It writes the result to Firebase, then either schedules
         * another check, finishes the order, or just repaints the dialog. An error answer or an
         * onFailure ends the chain silently.
         */
        public void checkSms(HistoryNumber purchase){

            APIService service = ApiClient.getClient().create(APIService.class);
            // parseInt throws NumberFormatException here, before anything is queued, if the order
            // ID is not a plain integer.
            Call<Number> call = service.checkNumber(Integer.parseInt(purchase.getOrderID()), AppConfig.getAuthKey());
            call.enqueue(new Callback<Number>() {
                @Override
                public void onResponse(Call<Number> call, Response<Number> response) {
                    // A response with no body, such as an HTTP error status in Retrofit, ends this
                    // check and with it the polling chain.
                    if (response.body() == null) return;
                    String phone = response.body().getPhone();
                    String status = response.body().getStatus();
                    String code = "";
                    // A delivered SMS overrides the server status and only the first one is read.
                    // For example, a PENDING answer carrying one SMS becomes FINISHED with that
                    // SMS's code, so it goes to finishOrder instead of scheduling another poll.
                    if(!response.body().getSms().isEmpty()) {
                        code = response.body().getSms().get(0).getCode();
                        status = "FINISHED";
                    }
                    // The ID is taken from the response rather than from purchase, so the next
                    // poll or finish uses the ID the server returned.
                    String orderID = String.valueOf(response.body().getId());

                    HistoryNumber updatedPurchase = new HistoryNumber(phone, status, code, orderID);
                    FirebaseManager.shared.updateNumberPurchase(updatedPurchase);

                    // Keep polling until the order leaves the waiting states
                    if(status.equals("RECEIVED") || status.equals("PENDING")){
                        // Waiting answers are stored but not painted, so the dialog keeps its last
                        // state until an answer reaches finishOrder or updateUI.
                        check(updatedPurchase);
                    }else if(status.equals("FINISHED")){
                        finishOrder(updatedPurchase);
                    }else{
                        updateUI(updatedPurchase);
                    }
                }

                @Override
                public void onFailure(Call<Number> call, Throwable t) {

                }
            });
        }

        /**
         * Closes the order on the server, stores the returned state, calls
         * updateUserHaveNumber(false) and repaints. Unlike checkSms, it uses the returned status
         * as sent even when an SMS is present. A missing body or a failure leaves both Firebase
         * and the dialog unchanged.
         */
        public void finishOrder(HistoryNumber purchase){

            APIService service = ApiClient.getClient().create(APIService.class);
            Call<Number> call = service.finishOrder(Integer.parseInt(purchase.getOrderID()), AppConfig.getAuthKey());
            call.enqueue(new Callback<Number>() {
                @Override
                public void onResponse(Call<Number> call, Response<Number> response) {
                    if (response.body() == null) return;
                    String phone = response.body().getPhone();
                    String status = response.body().getStatus();
                    String code = "";
                    if(!response.body().getSms().isEmpty())
                        code = response.body().getSms().get(0).getCode();
                    String orderID = String.valueOf(response.body().getId());

                    HistoryNumber updatedPurchase = new HistoryNumber(phone, status, code, orderID);
                    FirebaseManager.shared.updateNumberPurchase(updatedPurchase);
                    FirebaseManager.shared.updateUserHaveNumber(false);
                    updateUI(updatedPurchase);
                }

                @Override
                public void onFailure(Call<Number> call, Throwable t) {

                }
            });
        }



        /**
         * new Handler() binds to the calling thread's looper, and Retrofit on Android delivers
         * onResponse on the main thread, so the next checkSms runs there after 5000 ms. The loop
         * is not tied to the dialog and keeps going after it closes, stopping only on a
         * non-waiting status, a bodiless answer or a failure.
         */
        public void check(HistoryNumber updatedPurchase){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkSms(updatedPurchase);
                }
            }, 5000);
        }

        public void updateUI(HistoryNumber purchase) {

            String status = purchase.getStatus();
            // The code is "" when no SMS arrived. userReceiveCode follows the order shown here, and
            // it gates the Finish button.
            userReceiveCode = !purchase.getCode().equals("");

            // RECEIVED and PENDING paint the same waiting state: buttons clickable, loading GIF
            // visible and code views hidden.
            if(status.equals("RECEIVED")) {
                changeButton(true);
                loadingGif.setVisibility(View.VISIBLE);
                verificationCodeTextView.setVisibility(View.INVISIBLE);
                verificationTextView.setVisibility(View.INVISIBLE);
                detailTextView.setText("Please register the number on Whatsapp." + " If \nyou do not receive the code, you can cancel \nthe number.");

                imageStatus.setImageResource(R.drawable.wait);

            }else if(status.equals("PENDING")){
                changeButton(true);
                loadingGif.setVisibility(View.VISIBLE);
                verificationCodeTextView.setVisibility(View.INVISIBLE);
                verificationTextView.setVisibility(View.INVISIBLE);
                imageStatus.setImageResource(R.drawable.wait);
                detailTextView.setText("Please register the number on Whatsapp." + " If \nyou do not receive the code, you can cancel \nthe number.");
            }

            else if(status.equals("FINISHED")) {
               changeButton(false);
                loadingGif.setVisibility(View.INVISIBLE);
                verificationCodeTextView.setVisibility(View.VISIBLE);
                verificationTextView.setVisibility(View.VISIBLE);


                detailTextView.setText("You transaction has been completed.");
               imageStatus.setImageResource(R.drawable.success);

                    verificationCodeTextView.setText(purchase.getCode());
            } else if (status.equals("CANCELED")) {

                changeButton(false);
                loadingGif.setVisibility(View.INVISIBLE);
                btnCancel.getBackground().setAlpha(90);
                verificationCodeTextView.setVisibility(View.INVISIBLE);
                verificationTextView.setVisibility(View.INVISIBLE);

                detailTextView.setText("You transaction has been cancelled.");
                imageStatus.setImageResource(R.drawable.cancel_history);

            } else if (status.equals("BANNED")) {
                changeButton(false);
                loadingGif.setVisibility(View.INVISIBLE);
                btnCancel.getBackground().setAlpha(90);
                verificationCodeTextView.setVisibility(View.INVISIBLE);
                verificationTextView.setVisibility(View.INVISIBLE);

                detailTextView.setText("You transaction has been cancelled.");
                imageStatus.setImageResource(R.drawable.cancel_history);
            }

        }


        /**
         * Enabling only restores clickability and leaves any earlier dimming in place. Disabling
         * dims all four buttons and blocks their clicks.
         */
        public void changeButton(boolean clickable) {
            if (clickable) {

                btnCancel.setClickable(true);
                btnBan.setClickable(true);
                btnFinish.setClickable(true);
                btnRefresh.setClickable(true);
            } else {
                // Drawable alpha runs from 0 to 255, so 90 leaves the background about 35% opaque
                // (90 / 255 ≈ 0.35).
                btnCancel.getBackground().setAlpha(90);
                btnCancel.setClickable(false);

                btnBan.getBackground().setAlpha(90);
                btnBan.setClickable(false);

                btnFinish.getBackground().setAlpha(90);
                btnFinish.setClickable(false);

                btnRefresh.getBackground().setAlpha(90);
                btnRefresh.setClickable(false);
            }

        }




        /**
         * The position must index descList. Polling starts immediately with no initial delay. The
         * dialog is painted from the stored entry after the listeners are set, as setting one makes
         * its button clickable again. All listeners are reassigned on each call, so every button
         * acts on the row last opened.
         */
        public void showCustomAlertDialog(int position) {


            // Each call makes a new builder and dialog, but all of them share dialogView, which
            // can have only one parent at a time.
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.Theme_AppCompat_Dialog_Alert);
            builder.setView(dialogView);
            // Starts a polling chain for the stored entry. Opening a waiting order again starts
            // another chain that runs beside any earlier one.
            checkSms(descList.get(position));
            // Refresh makes one status check. Unlike checkSms, it keeps the server status even
            // when an SMS is present, always repaints and schedules no further poll.
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    APIService service = ApiClient.getClient().create(APIService.class);
                    // The order ID is read from descList when the button is tapped, using the
                    // position captured when this dialog opened.
                    Call<Number> call = service.checkNumber(Integer.parseInt(descList.get(position).getOrderID()), AppConfig.getAuthKey());
                    call.enqueue(new Callback<Number>() {
                        @Override
                        public void onResponse(Call<Number> call, Response<Number> response) {
                            if (response.body() == null) return;
                            String phone = response.body().getPhone();
                            String status = response.body().getStatus();
                            String code = "";
                            if(!response.body().getSms().isEmpty())
                                code = response.body().getSms().get(0).getCode();
                            String orderID = String.valueOf(response.body().getId());

                            HistoryNumber updatedPurchase = new HistoryNumber(phone, status, code, orderID);
                            FirebaseManager.shared.updateNumberPurchase(updatedPurchase);

                            updateUI(updatedPurchase);
                        }

                        @Override
                        public void onFailure(Call<Number> call, Throwable t) {

                        }
                    });
                }
            });


            // Cancel stores an empty code because its answer's SMS list is not read. It then
            // repaints and calls updateUserHaveNumber(true); if the call fails or returns no body,
            // nothing changes.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    APIService service = ApiClient.getClient().create(APIService.class);
                    Call<Number> call = service.cancelOrder(Integer.parseInt(descList.get(position).getOrderID()), AppConfig.getAuthKey());
                    call.enqueue(new Callback<Number>() {
                        @Override
                        public void onResponse(Call<Number> call, Response<Number> response) {
                            if (response.body() == null) return;
                            String phone = response.body().getPhone();
                            String status = response.body().getStatus();
                            String code = "";
                            String orderID = String.valueOf(response.body().getId());

                            HistoryNumber newPurchase = new HistoryNumber(phone, status, code, orderID);
                            FirebaseManager.shared.updateNumberPurchase(newPurchase);
                            updateUI(newPurchase);
                            FirebaseManager.shared.updateUserHaveNumber(true);

                        }

                        @Override
                        public void onFailure(Call<Number> call, Throwable t) {

                        }
                    });



                }
            });

            // Ban follows the same steps as Cancel, through the ban endpoint.
            btnBan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    APIService service = ApiClient.getClient().create(APIService.class);
                    Call<Number> call = service.banOrder(Integer.parseInt(descList.get(position).getOrderID()), AppConfig.getAuthKey());
                    call.enqueue(new Callback<Number>() {
                        @Override
                        public void onResponse(Call<Number> call, Response<Number> response) {
                            if (response.body() == null) return;
                            String phone = response.body().getPhone();
                            String status = response.body().getStatus();
                            String code = "";
                            String orderID = String.valueOf(response.body().getId());

                            HistoryNumber newPurchase = new HistoryNumber(phone, status, code, orderID);
                            FirebaseManager.shared.updateNumberPurchase(newPurchase);
                            updateUI(newPurchase);
                            FirebaseManager.shared.updateUserHaveNumber(true);
                        }

                        @Override
                        public void onFailure(Call<Number> call, Throwable t) {

                        }
                    });


                }
            });

            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the last painted order had no code, a Toast is shown and no request is
                    // sent.
                    if(!userReceiveCode)
                        Toast.makeText(v.getContext(), "You cannot finish before receive code", Toast.LENGTH_LONG).show();
                    else {

                        APIService service = ApiClient.getClient().create(APIService.class);
                        // The request and answer handling match finishOrder, applied to the order
                        // at the captured position.
                        Call<Number> call = service.finishOrder(Integer.parseInt(descList.get(position).getOrderID()), AppConfig.getAuthKey());
                        call.enqueue(new Callback<Number>() {
                            @Override
                            public void onResponse(Call<Number> call, Response<Number> response) {
                                if (response.body() == null) return;
                                String phone = response.body().getPhone();
                                String status = response.body().getStatus();
                                String code = "";
                                if (!response.body().getSms().isEmpty())
                                    code = response.body().getSms().get(0).getCode();
                                String orderID = String.valueOf(response.body().getId());

                                HistoryNumber updatedPurchase = new HistoryNumber(phone, status, code, orderID);
                                FirebaseManager.shared.updateNumberPurchase(updatedPurchase);
                                FirebaseManager.shared.updateUserHaveNumber(false);
                                updateUI(updatedPurchase);
                            }

                            @Override
                            public void onFailure(Call<Number> call, Throwable t) {

                            }
                        });

                    }
                }
            });


            updateUI(descList.get(position));

            final AlertDialog alertDialog = builder.create();
            // Clears the window's default background so only dialogView is drawn. getWindow can
            // return null, hence the check.
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Back presses and outside taps do not close the dialog; only the cancel_alert_dialog
            // view does.
            alertDialog.setCancelable(false);
            alertDialog.show();

            // Set after show and bound to this dialog instance; the next call to this method
            // replaces it with one for the new dialog.
            cancelAlertDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Detach the reused dialog content so it can be shown again
                    if (dialogView.getParent() != null) {
                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                    }
                    alertDialog.dismiss();
                }
            });


        }
    }
    
 public NumberHistoryRecyclerAdapter(ArrayList<HistoryNumber> descList, Context context){
        this.descList = descList;
        this.context = context;
   }


    /**
     * Each new holder also inflates its own dialog layout and registers on the default EventBus in
     * its constructor.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.number_history_recycler_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the status and the number are bound to the row; the order's code is not shown here.
        String status = descList.get(position).getStatus();


        // An unknown status sets no icon or text, so a recycled holder keeps whatever its previous
        // row showed.
        if(status.equals("RECEIVED")) {
            holder.imageView.setImageResource(R.drawable.wait);
            holder.numberDescription.setText("Please register the number on Whatsapp. \nIf you do not receive the code, \nyou can cancel the number. ");

        }else if(status.equals("PENDING")){
            holder.imageView.setImageResource(R.drawable.wait);
            holder.numberDescription.setText("Please register the number on Whatsapp. \nIf you do not receive the code, \nyou can cancel the number. ");
        }

        else if(status.equals("FINISHED")) {
            holder.imageView.setImageResource(R.drawable.success);
            holder.numberDescription.setText("You transaction has been completed.");

        } else if (status.equals("CANCELED")) {

            holder.imageView.setImageResource(R.drawable.cancel_history);
            holder.numberDescription.setText("You transaction has been cancelled.");

        } else if (status.equals("BANNED")) {

            holder.imageView.setImageResource(R.drawable.cancel_history);
            holder.numberDescription.setText("You transaction has been cancelled.");

        }
        // The order's number string is placed in the view held as countryNumber, for every status
        // including unknown ones.
        holder.countryNumber.setText(descList.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so it follows whatever the caller has put in
        // the list.
        return descList.size();
    }


}
