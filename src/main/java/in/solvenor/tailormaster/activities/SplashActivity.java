/*
 * Runs once per launch inside onCreate. It styles the title, asks for notification permission,
 * posts the device registration, and then starts a timer thread that hands off to the dashboard.
 * The HTTP post and the timer run independently, and the post's callbacks only log, so the
 * hand-off never waits for the server.
 */
package in.solvenor.tailormaster.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import in.solvenor.tailormaster.R;

import app.common.AppConfig;
import app.common.AppUtils;

/**
 * Launch screen. It sets the custom font, asks for notification permission, reports the device id
 * and FCM token to addFirebaseTokenURL, then opens DashboardActivity after about 700 ms.
 */
public class SplashActivity extends BaseActivity {
    private Context context;
    private String logTag = "SPLASH_ACTIVITY";
    /**
     * The activity keeps itself as a Context for use in sendDeviceInfo.
     */
    public SplashActivity() {
        this.context = this;
    }

    /**
     * Stores ANDROID_ID under deviceIDKey, then reads both stored values back for the request. The
     * token is whatever onNewToken last saved, so it is present only after that has run.
     */
    private void sendDeviceInfo() {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The ID is saved first and then read back for the request, so the deviceid parameter
        // carries the value stored just before.
        AppUtils.saveUserString(context, AppConfig.deviceIDKey, android_id);
        AppUtils.logDebug(logTag,"DEVICE_ID: " + AppUtils.getUserString(context, AppConfig.deviceIDKey));
        AppUtils.logDebug(logTag,"FirebaseToken: " + AppUtils.getUserString(context, AppConfig.firebaseTokenKey));

        // using AsyncHttpClient
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams fcmRequestParams = new RequestParams();
        fcmRequestParams.put("deviceid", AppUtils.getUserString(getApplicationContext(), AppConfig.deviceIDKey));
        fcmRequestParams.put("devicetoken", AppUtils.getUserString(getApplicationContext(), AppConfig.firebaseTokenKey));

        AppUtils.logDebug(logTag,"FCM_Url : " + AppConfig.addFirebaseTokenURL + "?" + fcmRequestParams);

        // The post is asynchronous and its callbacks only log the outcome. Nothing is retried, and
        // no result is stored.
        client.post(AppConfig.addFirebaseTokenURL, fcmRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The response bytes are decoded with the platform default charset.
                String response = new String(responseBody);

                AppUtils.logDebug(logTag,"FCM_Response : " + response );

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AppUtils.logDebug(logTag,"FCM_Error : " + error.getMessage());

            }
        });

    }

    // The permission result is not acted upon.
    private static void readGrant(Boolean isGranted) {
        isGranted.booleanValue();
    }

    private void requestNotificationPermission() {
        // A runtime request is needed only from Android 13 (TIRAMISU) onward. Older versions post
        // notifications without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Registering here, during onCreate, satisfies the Activity Result API's rule that
                // registration happens before the activity is STARTED. Registering later would
                // throw IllegalStateException.
                ActivityResultLauncher<String> requestPermissionLauncher =
                        registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                                isGranted -> readGrant(isGranted));
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView appName = (TextView)findViewById(R.id.tvAppName);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/custom_font.ttf");
        appName.setTypeface(typeface);
        requestNotificationPermission();
        // The registration is sent on every launch, whether or not the permission prompt has been
        // answered.
        sendDeviceInfo();
        // The 700 ms wait runs off the UI thread, so the splash layout stays drawn. If the thread
        // is interrupted, finally still calls finish, which closes the splash without opening the
        // dashboard.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(700);
                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                    // NO_ANIMATION suppresses the transition animation into DashboardActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException ignored) {
                } finally {
                    finish();
                }
            }
        };
        timerThread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like back.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
