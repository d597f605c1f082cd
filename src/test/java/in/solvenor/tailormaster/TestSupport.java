package in.solvenor.tailormaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import app.database.DatabaseHelper;

/** Shared setup of the Robolectric tests and of the start command. */
public final class TestSupport {
    /** External storage as on a device; -Dtest.storage=DIR keeps parallel test runs apart. */
    public static final File STORAGE = new File(System.getProperty("test.storage", "/storage/emulated/0"));

    private TestSupport() {
    }

    /**
     * Points external storage at /storage/emulated/0, as on a device, so that the app's fixed
     * paths are real, empties the app's media folder there and drops the database helper that a
     * previous test left behind.
     */
    public static void freshApp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE.getPath()));
        ShadowEnvironment.setExternalStorageState("mounted");
        ShadowEnvironment.addExternalDir(STORAGE.getPath());
        deleteRecursively(mediaRoot());
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static File mediaRoot() {
        return new File(STORAGE, "Android/media/" + RuntimeEnvironment.getApplication().getPackageName());
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller.get();
    }

    /** The next activity that the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on other threads. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
