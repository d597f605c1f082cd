package in.solvenor.tailormaster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.karumi.dexter.Dexter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.database.DatabaseHelper;
import in.solvenor.tailormaster.activities.DashboardActivity;
import in.solvenor.tailormaster.activities.MainActivity;

/** Shared setup of the Robolectric tests and of the start command. */
public final class TestSupport {
    /** External storage as on a device; -Dtest.storage=DIR keeps parallel test runs apart. */
    public static final File STORAGE = new File(System.getProperty("test.storage", "/storage/emulated/0"));

    private TestSupport() {
    }

    /**
     * Points external storage at /storage/emulated/0, as on a device, so that the app's fixed
     * paths are real, empties the app's media folder there and drops the database helper, the
     * permission library's instance (one request at a time) and the snackbar queue that a previous
     * test left behind: each test is a new app process. A snackbar still current there would make
     * this test's first one wait, held only weakly, and a garbage collection meanwhile drops it.
     */
    public static void freshApp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE.getPath()));
        ShadowEnvironment.setExternalStorageState("mounted");
        ShadowEnvironment.addExternalDir(STORAGE.getPath());
        deleteRecursively(mediaRoot());
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Storage and media granted, so the app's checks (Dexter's too) answer at once without a screen. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** A camera app, and the emptied public Pictures folder that the app has it write to. */
    public static File pictures() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStoragePublicDirectory(TestSupport.STORAGE.toPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        TestSupport.deleteRecursively(pictures);
        pictures.mkdirs();
        return pictures;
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

    /** Starts, as the system would, the next activity of this class that the given one started; others are passed over. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        for (Intent next = nextStarted(from); next != null; next = nextStarted(from)) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return start(type, next);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The intent the splash opens next (the permission screen passed over). */
    public static Intent splashOpens(Activity splash) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(splash)) != null && next[0].getComponent() != null, 5000);
        return next[0];
    }

    /** Dashboard, then its "Customers" tile: MainActivity with the customer list. */
    public static MainActivity openCustomers() {
        DashboardActivity dashboard = start(DashboardActivity.class);
        dashboard.findViewById(R.id.lin_dashboard_1).performClick();
        return startNext(dashboard, MainActivity.class);
    }

    /** The toolbar's menu item with this id. */
    public static MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    /** The back key as the window delivers it: first to the views before the keyboard, then to the activity. */
    public static void pressBack(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (!decor.dispatchKeyEventPreIme(event)) {
                decor.dispatchKeyEvent(event);
            }
        }
        idle();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the item at this index in the list of the latest dialog. */
    public static void pickItem(int index) {
        ListView list = latestDialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    /** Taps a date field and picks the date in the picker it opens. */
    public static void pickDate(Activity activity, int fieldId, int year, int month, int day) {
        activity.findViewById(fieldId).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A downward swipe on the pull-to-refresh layout, as a finger would make it. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 1200; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        if (!layout.isRefreshing()) {
            throw new AssertionError("the pull did not start a refresh");
        }
        // Views are not drawn here: run the spinner's animation to its end as the frames would; a
        // drawn frame is what calls View.onAnimationEnd on the spinner, which tells the listener.
        View spinner = layout.getChildAt(0).getAnimation() != null ? layout.getChildAt(0) : layout.getChildAt(1);
        spinner.getAnimation().getTransformation(t, new Transformation());
        spinner.getAnimation().getTransformation(t + 5000, new Transformation());
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
        idle();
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
