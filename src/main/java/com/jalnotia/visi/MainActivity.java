/*
 * Shows the history in a RecyclerView built in code and set as the whole content. The adapter is
 * backed by FirebaseManager's shared list. The activity listens on the default EventBus only
 * between onStart and onStop. A sticky OpenPopup left by a purchase is consumed once, the list is
 * redrawn, and an OpenPopupDetail is posted after layout.
 */
package com.jalnotia.visi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.visi.Events.OpenPopup;
import com.jalnotia.visi.Events.OpenPopupDetail;
import com.jalnotia.visi.Managers.FirebaseManager;
import com.jalnotia.visi.numberhistory.NumberHistoryRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's orders, newest first. After a purchase it opens the new order's dialog.
 */
public class MainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    NumberHistoryRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NumberHistoryRecyclerAdapter(FirebaseManager.shared.getNumbers(), this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering hands over any sticky OpenPopup still waiting, so a purchase made while this
        // screen was stopped is handled on return.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void openPopup(OpenPopup event) {
        // Removed first so that a later register doesn't deliver the same purchase again.
        EventBus.getDefault().removeStickyEvent(event);
        adapter.notifyDataSetChanged();
        // Once the rows are laid out again, the holder at position 0 opens the newest order
        recyclerView.post(() -> EventBus.getDefault().post(new OpenPopupDetail()));
    }
}
