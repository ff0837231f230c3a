package com.jalnotia.visi;

/**
 * The user's state as the screens read it, and the app's settings.
 */
public class AppConfig {

    // Whether the user holds a free number, given back when an order fails or is cancelled.
    public static boolean userHaveNumber = false;
    public static boolean shouldShowPrice = true;

    /** The number API key, set by the system property visi.api.key. */
    public static String getAuthKey() {
        return System.getProperty("visi.api.key", "");
    }
}
