/*
 * Static helpers for the user preference store, debug logging and two network dialogs. Strings are
 * kept in the private "UserInfo" shared preferences and read back with a null default. The
 * no-internet dialog sits at the bottom of the screen and cannot be cancelled. Its retry button
 * opens the connection dialog when isNetworkAvailable still finds no network, and that dialog
 * opens the matching system settings screen for the chosen option. The choice lives in one static
 * field shared by every connection dialog.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.solvenor.tailormaster.R;

public abstract class AppUtils {

    /**
     * Every read and write goes through this one private file, so keys saved by saveUserString are
     * what getUserString reads.
     */
    private static SharedPreferences getUserPrefs(Context context) {
        return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static String getUserString(Context context, String key) {
        SharedPreferences pref = getUserPrefs(context);
        // Returns null when the key was never saved.
        return pref.getString(key, null);
    }

    /**
     * message is used as the log tag and description as the text; nothing is logged while
     * AppConfig.loggingEnabled is false.
     */
    public static void logDebug(String message, String description) {
        if (AppConfig.loggingEnabled) Log.d(message, description);
    }

    /**
     * Holds the label of the selected radio button. The OK handler compares it with the exact
     * strings "Mobile Data" and "Wi-Fi", so the button texts set below and those checks must stay
     * identical.
     */
    private static String options = "";
    public static void showConnectionDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.row_update_status);
        TextView textTitle = dialog.findViewById(R.id.update_title_status);
        final TextView actionOk = dialog.findViewById(R.id.action_ok);
        final RadioButton mobileData = dialog.findViewById(R.id.radioButton1),
                wiFi = dialog.findViewById(R.id.radioButton2);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        textTitle.setText("Connect To");
        actionOk.setVisibility(View.VISIBLE);
        actionOk.setText("Okay");
        mobileData.setVisibility(View.VISIBLE);
        mobileData.setText("Mobile Data");
        // Mobile data starts checked, and options is set to match here. The change listener is
        // attached only afterwards, so it does not fire for this first selection.
        mobileData.setChecked(true);
        options = mobileData.getText().toString().trim();
        wiFi.setVisibility(View.VISIBLE);
        wiFi.setText("Wi-Fi");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TextView radioButton;
                switch (checkedId) {
                    case R.id.radioButton1:
                        radioButton = mobileData;
                        break;
                    case R.id.radioButton2:
                        radioButton = wiFi;
                        break;
                    default:
                        // Ids other than the two buttons leave the previous choice in place.
                        return;
                };
                options = radioButton.getText().toString().trim();
            }
        });
        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (options.equals("Mobile Data")) {
                    intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                    context.startActivity(intent);
                } else if (options.equals("Wi-Fi")) {
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                }
                // The dialog closes even when no settings screen was started.
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    public static void saveUserString(Context context, String key, String value) {
        SharedPreferences pref = getUserPrefs(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // apply writes to disk asynchronously, but the new value is visible to getUserString at
        // once.
        edit.apply();
    }

    public static void showNoInternetDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.row_snackbar);
        TextView textMessage = dialog.findViewById(R.id.tvSnackBar);
        textMessage.setText("No Internet Connection...");
        TextView retry = dialog.findViewById(R.id.tvRetry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only checks the network again: if there is still no network, the
                // connection dialog opens, and in either case this dialog is dismissed.
                if (!isNetworkAvailable(context)) {
                    showConnectionDialog(context);
                }
                dialog.dismiss();
            }

        });
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.setGravity(Gravity.BOTTOM);
        // Back presses and outside touches cannot close it; only the retry button does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Only an active mobile or Wi-Fi network counts. Any other network type, or no
                // active network, returns false.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                } else return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }
}
