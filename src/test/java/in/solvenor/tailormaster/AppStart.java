/*
 * Runs the app from the launcher activity its manifest names, as a device start does, and reports
 * what happened, both for this class's start() and for AppStartTest through run(). Each run()
 * starts its own BackendStub, points AppConfig.addFirebaseTokenURL at it and sets the secure
 * ANDROID_ID before any activity starts, so whatever registration the app sends goes to that
 * backend. The activity the splash starts is then built by hand, and its tile titles are gathered
 * from the view tree. The backend's received data is read before the backend is stopped in the
 * finally block. start() calls run() twice with no reset in between, so the second run sees what
 * the first left behind.
 */
package in.solvenor.tailormaster;


import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppConfig;
import backend.BackendStub;

/**
 * The start command (see README): starts the launcher activity that the manifest names, as a
 * device would, with the backend stand-in running, follows the activity it opens and prints
 * which activities were shown and what the backend received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * What one run observed: shown lists activity simple names in start order with the launcher
     * first, tiles holds title texts in view-tree order, and backendReceived is whatever the
     * backend reported at the end of the run.
     */
    public static class Result {
        public final List<String> shown = new ArrayList<>();
        public final List<String> tiles = new ArrayList<>();
        public boolean splashFinished;
        public List<Map<String, String>> backendReceived;
    }

    @Test
    public void start() throws Exception {
        TestSupport.freshApp();
        // The dashboard starts the push SDK, which issues the token; the next start sends it.
        for (String start : new String[]{"First start", "Second start"}) {
            Result result = run();
            System.out.println(start + ":");
            System.out.println("  Activities shown: " + result.shown);
            System.out.println("  Dashboard tiles: " + result.tiles);
            System.out.println("  Splash finished: " + result.splashFinished);
            System.out.println("  Backend received: " + result.backendReceived);
        }
    }

    @SuppressWarnings("unchecked")
    public static Result run() throws Exception {
        Result result = new Result();
        BackendStub backend = BackendStub.start();
        try {
            AppConfig.addFirebaseTokenURL = backend.getDeviceAddUrl();
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            // The first matching launcher is used; when there is none, get(0) throws
            // IndexOutOfBoundsException.
            String launcherName = launchers.get(0).activityInfo.name;
            launch.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), launcherName));
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launcherName);
            Activity splash = TestSupport.start(launcher, launch);
            result.shown.add(splash.getClass().getSimpleName());
            // A one-slot array lets the lambda below record the intent, since a local captured by
            // a lambda must be effectively final.
            Intent[] next = new Intent[1];
            TestSupport.waitFor(() -> {
                // the app's activity that the splash opens; screens that an earlier start asked
                // for (settings, the permission library's) are passed over
                for (Intent i = TestSupport.nextStarted(splash); i != null && next[0] == null; i = TestSupport.nextStarted(splash)) {
                    // Intents without a component, and components outside the app's package, are
                    // taken from the queue and passed over.
                    if (i.getComponent() != null && i.getComponent().getClassName().startsWith(splash.getPackageName())) {
                        next[0] = i;
                    }
                }
                return next[0] != null;
            }, 5000);
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            Activity dashboard = TestSupport.start(nextClass, next[0]);
            result.shown.add(dashboard.getClass().getSimpleName());
            // Read after the next activity was started, so it tells whether the splash finished
            // itself when it opened that activity.
            result.splashFinished = splash.isFinishing();
            collectTiles(dashboard.findViewById(android.R.id.content), result.tiles);
            backend.awaitDeviceAdds(1, 5000);
            result.backendReceived = backend.getDeviceAdds();
        } finally {
            backend.stop();
        }
        return result;
    }

    /**
     * Depth-first walk: containers are only descended into, and a leaf counts as a tile only when
     * it is a TextView with an id whose resource entry name starts with tv_title_.
     */
    private static void collectTiles(View view, List<String> tiles) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        } else if (view instanceof TextView && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).startsWith("tv_title_")) {
            tiles.add(((TextView) view).getText().toString());
        }
    }
}
