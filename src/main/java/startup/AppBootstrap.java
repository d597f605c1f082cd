package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the push SDK when the dashboard opens. Firebase then issues this device's registration
 * token to the app's messaging service (MyFirebaseMessagingService.onNewToken), which stores it
 * for SplashActivity to send. Calling it again keeps the token already issued.
 */
public final class AppBootstrap {

    private AppBootstrap() {
    }

    public static void init(Context context) {
        FirebaseApp.initializeApp(context.getApplicationContext());
    }
}
