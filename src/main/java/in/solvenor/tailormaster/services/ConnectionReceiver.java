package in.solvenor.tailormaster.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener, on each connectivity broadcast it receives, whether there is an active
 * network (the same test as BaseActivity.isNetworkAvailable). It is registered nowhere.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Implemented by DashboardActivity and MainActivity.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    private final ConnectivityListener listener;

    public ConnectionReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (listener != null) {
            listener.onConnectivityChanged(activeNetworkInfo != null);
        }
    }
}
