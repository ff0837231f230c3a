/*
 * Starts a stub server with three Brazilian numbers, points the API at it, then builds
 * MainActivity and the purchase screen under Robolectric and prints each screen's views. It
 * asserts nothing. It also finds Brazil in the English country list and prints its flag's resource
 * name. print walks the view tree depth first. It reports RecyclerViews by their item count,
 * non-empty TextViews by their text and ImageViews by their drawable's resource. It descends into
 * any other ViewGroup.
 */
package com.jalnotia.visi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.visi.countryreyclerview.Country;
import com.jalnotia.visi.innapppurchase.InAppPurchase;

import java.util.Locale;
import java.util.Map;

import numberserver.NumberServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solvilia.country.extension.CountryKt;

/**
 * Starts the app under Robolectric with the stub number server, doing the host's part, and prints
 * what its screens show. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NumberServer server = new NumberServer(0, Map.of("brazil", 3));
        System.setProperty("visi.api.url", server.getUrl());

        print(Robolectric.buildActivity(MainActivity.class).setup().get());

        // The app's country list hands the chosen country on, as this does
        Intent intent = new Intent().putExtra("selectedCountry", new Country("Brazil", "+55", "BR", "brazil"));
        Activity purchase = Robolectric.buildActivity(InAppPurchase.class, intent).setup().get();
        // Runs what the purchase screen has posted to the main looper so far, before its views are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(purchase);

        // Of the whole English list, only the entry with ISO3 id BRA is printed.
        for (solvilia.country.Country country : CountryKt.all(solvilia.country.Country.Companion, Locale.ENGLISH)) {
            if (country.getId().equals("BRA")) {
                System.out.println("Country " + country.getId() + " " + country.getName() + ", flag "
                        + purchase.getResources().getResourceEntryName(CountryKt.getImage(country)));
            }
        }
        server.stop();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // Checked before ViewGroup, since a RecyclerView is a ViewGroup and its rows would
        // otherwise be printed one by one.
        if (view instanceof RecyclerView) {
            System.out.println("list of " + ((RecyclerView) view).getAdapter().getItemCount() + " orders");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric records the resource id a drawable was made from, and that id gives the
            // entry name.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("image: " + view.getResources().getResourceEntryName(image));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
