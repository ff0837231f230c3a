package com.jalnotia.visi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnotia.visi.Managers.FirebaseManager;
import com.jalnotia.visi.Managers.HistoryManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import numberserver.NumberServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the stub number server, with a fresh user: stock for
 * "brazil" and none for "chile".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected NumberServer server;

    @Before
    public void startServer() throws Exception {
        server = new NumberServer(0, Map.of("brazil", 5, "chile", 0));
        System.setProperty("visi.api.url", server.getUrl());
        FirebaseManager.shared.getNumbers().clear();
        FirebaseManager.shared.updateUserHaveNumber(false);
        AppConfig.shouldShowPrice = true;
        // A fresh event bus, without the rows of earlier tests, and no order followed: the one an
        // earlier test followed was dropped with its looper
        reset(EventBus.class, "defaultInstance", null);
        reset(HistoryManager.class, "running", HistoryManager.shared);
    }

    private static void reset(Class<?> type, String field, Object owner) throws Exception {
        Field value = type.getDeclaredField(field);
        value.setAccessible(true);
        value.set(owner, value.getType() == boolean.class ? false : null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Answers a call to the stub server, such as "sms/1?code=123456". */
    protected String call(String path) throws Exception {
        try (InputStream in = new URL(server.getUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until done, as the answers of the number API come in. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void passSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
