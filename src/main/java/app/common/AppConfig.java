/*
 * Static settings shared across the app: logging and debug switches, backend endpoint strings
 * built by concatenation, and preference key names.
 */
package app.common;

public abstract class AppConfig {
    public static boolean loggingEnabled = true, debugEnabled = true;
    public static String baseURL = "https://backend.example/", apiURL = baseURL + "api/v1/";
    public static String addFirebaseTokenURL = apiURL + "deviceadd";
    public static String firebaseTokenKey = "firebase_token", deviceIDKey = "device_id";
}
