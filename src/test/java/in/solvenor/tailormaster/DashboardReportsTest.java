/*
 * Robolectric tests that start the app from its launcher splash screen, reach the dashboard, and
 * go on into the report screens, checking what is shown by walking the view tree rather than
 * adapter state. Before each test the app is fresh, a backend stub is running with its device-add
 * URL written into AppConfig, and the database helper seeds customers, cloths and payments before
 * the dashboard opens. Helpers follow started intents the way the system would, read the visible
 * texts of rows, tap inside rows, pick dates and answer Dexter's permission screen. The update
 * tests swap a Play fake update manager into the dashboard by reflection. tearDown turns
 * debugEnabled back on, because one test switches it off.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.common.AppConfig;
import app.database.DatabaseHelper;
import app.model.ClothRecord;
import app.model.Customer;
import app.model.Payment;
import backend.BackendStub;
import in.solvenor.tailormaster.activities.DashboardActivity;
import in.solvenor.tailormaster.activities.DueReportsActivity;
import in.solvenor.tailormaster.activities.DuetAmountActivity;
import in.solvenor.tailormaster.activities.IncomeActivity;
import in.solvenor.tailormaster.activities.MainActivity;
import in.solvenor.tailormaster.activities.ReportActivity;
import in.solvenor.tailormaster.activities.SettingsActivity;
import in.solvenor.tailormaster.services.AutoBackupService;

/** The dashboard (tiles, bills, backup alarms, in-app update) and the report screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class DashboardReportsTest {
    /**
     * Every date the tests store in records or compare with shown text uses this dd/MM/yyyy form;
     * Locale.US keeps the digits ASCII whatever the default locale is.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Instance initializers run in text order, so today must be declared before firstDay and
     * lastDay, whose day() calls read it.
     */
    private final Calendar today = Calendar.getInstance();
    private final String firstDay = day(1);
    /**
     * getActualMaximum gives the real length of the current month (28 to 31), so in a 30-day month
     * this is day(30). Together with firstDay it is the range the report screens show by default.
     */
    private final String lastDay = day(today.getActualMaximum(Calendar.DAY_OF_MONTH));
    private final String todayText = DAY.format(new Date());
    private DatabaseHelper db;
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // The app has to be reset before the database helper and Play component are touched, so
        // that nothing carries over from the previous test.
        TestSupport.freshApp();
        // Each test is a new app process: Play's update component (bound to the first test's
        // Application) keeps a static instance.
        Field play = Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza");
        play.setAccessible(true);
        // A null receiver is accepted because the field is static.
        play.set(null, null);
        // The helper is used directly to seed rows that the screens later read.
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        backend = BackendStub.start();
        // The static URL is pointed at this test's stub, so the dashboard's token registration
        // reaches it; every setUp overwrites it again.
        AppConfig.addFirebaseTokenURL = backend.getDeviceAddUrl();
    }

    @After
    public void tearDown() {
        // Tests that never touch the flag rely on it being true, as the two-minute backup test
        // does, so it is restored after the test that clears it.
        AppConfig.debugEnabled = true;
        backend.stop();
    }

    private String day(int dayOfMonth) {
        // Cloned so that setting the day does not change the shared today; for example, day(1) in
        // March gives 01/03 of the current year.
        Calendar c = (Calendar) today.clone();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return DAY.format(c.getTime());
    }

    private int customer(String name) {
        Customer c = new Customer();
        c.setName(name);
        c.setPhone("9876543210");
        // insertCustomer returns a long row id; it is narrowed to int because cloth and payment
        // records take int customer ids.
        return (int) db.insertCustomer(c);
    }

    private int cloth(int cid, String name, String bill, String price, String orderDate, String deliveryDate) {
        ClothRecord r = new ClothRecord();
        r.setCustomerId(cid);
        r.setClothName(name);
        r.setBill(bill);
        r.setPrice(price);
        r.setWorkStatus("Pending");
        r.setOrderDate(orderDate);
        r.setDeliveryDate(deliveryDate);
        // Every seeded cloth is Pending. The row id is returned so that a test can attach a
        // payment to it.
        return (int) db.insertCloth(r);
    }

    /** The launcher SplashActivity, then the DashboardActivity it opens. */
    private ActivityController<DashboardActivity> fromStart() throws Exception {
        // Empties the queue of screens that earlier starts asked for, so the splash's own next
        // start is the one that gets read; the empty body is intended.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens that an earlier start asked for
        }
        // The launcher activity is resolved from the manifest rather than named. get(0) takes the
        // first match and throws if the package has none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Activity splash = TestSupport.start((Class<? extends Activity>) Class.forName(launcher));
        Intent next = TestSupport.splashOpens(splash);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The dashboard is built with the splash's own intent so that any extras arrive too.
        // setup() runs it up to resumed, and idle() runs the work it posted.
        ActivityController<DashboardActivity> dashboard =
                Robolectric.buildActivity(DashboardActivity.class, next).setup();
        TestSupport.idle();
        return dashboard;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = TestSupport.nextStarted(from);
        // Fails the test if the last screen asked for was a different one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return TestSupport.start(expected, intent);
    }

    /** The shown texts of each shown view with the given id, joined with "|". */
    private static List<String> rows(View root, int id) {
        List<String> rows = new ArrayList<>();
        // A null row means "still searching": the rows are only found, not collected into yet.
        collect(root, id, rows, null);
        return rows;
    }

    /**
     * Works in two modes. With row null it searches the shown views for the id; at each match it
     * walks that subtree again with a fresh builder and adds the result as one row. With a builder
     * it appends "|" and the text of each shown TextView. A hidden view stops the walk for its
     * whole subtree. Views inside a row that carry the same id are not counted as rows of their
     * own, because row is no longer null.
     */
    private static void collect(View view, int id, List<String> rows, StringBuilder row) {
        if (!view.isShown()) {
            return;
        }
        if (row == null && view.getId() == id) {
            StringBuilder texts = new StringBuilder();
            collect(view, id, rows, texts);
            // The leading "|" is dropped, so texts "Asha" and "Shirt" become "Asha|Shirt". An
            // empty row gives "", because substring(1) would throw on an empty builder.
            rows.add(texts.length() == 0 ? "" : texts.substring(1));
            return;
        }
        // EditText extends TextView, so it has to be excluded on purpose; typed input is not part
        // of the row text. The matched view itself is included when it is a TextView, as with the
        // single-text report cards.
        if (row != null && view instanceof TextView && !(view instanceof EditText)) {
            row.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, rows, row);
            }
        }
    }

    /** Taps the view with tapId inside the shown row (rowId) whose texts contain text. */
    private static void tapIn(View root, int rowId, String text, int tapId) {
        // rows(root, rowId) lists root itself first, because root carries rowId and is shown, so
        // get(0) is this row's text. The walk does not go into a matched row, but it does carry on
        // over its siblings, so each row that matches is tapped.
        if (root.isShown() && root.getId() == rowId && rows(root, rowId).get(0).contains(text)) {
            // findViewById also checks root itself, so tapId may equal rowId when the whole row is
            // the button, as with the report cards.
            root.findViewById(tapId).performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapIn(((ViewGroup) root).getChildAt(i), rowId, text, tapId);
            }
        }
    }

    /** Taps a date field and picks the date in the picker it opens. */
    private static void pick(Activity activity, int fieldId, String date) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(DAY.parse(date));
        // Calendar.MONTH is zero-based, the same base Android's date picker uses, so the month is
        // passed on unchanged.
        TestSupport.pickDate(activity, fieldId, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** What the chooser started by the share button sends. */
    private static String shared(Activity activity) {
        Intent chooser = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button wraps an ACTION_SEND intent in a chooser; the message is the text extra
        // of the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Every intent the activity started since the last look. */
    private static List<Intent> started(Activity activity) {
        List<Intent> all = new ArrayList<>();
        // Drains every pending start. Tests also call it just to throw away startup screens, so
        // that the next start they read comes from their own click.
        for (Intent i = TestSupport.nextStarted(activity); i != null; i = TestSupport.nextStarted(activity)) {
            all.add(i);
        }
        return all;
    }

    /** The user answers the permission screen that Dexter opened for the dashboard. */
    private static void answerPermissions(List<Intent> dashboardStarts, int result) {
        Intent dexter = null;
        // If Dexter was started more than once, the last of its intents is kept.
        for (Intent i : dashboardStarts) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                dexter = i;
            }
        }
        DexterActivity screen = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        TestSupport.idle();
        String[] permissions = DashboardActivity.getPermissions();
        int[] results = new int[permissions.length];
        // Every permission in the dashboard's list gets the same answer. The tests pass -1, which
        // is PackageManager.PERMISSION_DENIED, and the check still counts as completed.
        java.util.Arrays.fill(results, result);
        screen.onRequestPermissionsResult(1, permissions, results);
        // Runs the callbacks the dashboard posts once the answers arrive, such as setting the
        // alarms.
        TestSupport.idle();
    }

    private static List<View> withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text without regard to case, so "restart" also
        // finds a RESTART action.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** A fake Play update manager that also keeps the request code the flow was started with. */
    static class PlayFake extends FakeAppUpdateManager {
        /**
         * Stays -1 until a flow starts, so a test can tell that the dashboard really started one
         * and with which code.
         */
        int requestCode = -1;

        PlayFake(Context context) {
            super(context);
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
            this.requestCode = requestCode;
            // Still delegates, so that the fake's own state, such as a visible immediate flow,
            // moves on as well.
            return super.startUpdateFlowForResult(info, type, activity, requestCode);
        }
    }

    private static void useManager(DashboardActivity dashboard, FakeAppUpdateManager manager) throws Exception {
        // The private field is replaced by name; if it were renamed this would throw
        // NoSuchFieldException.
        Field field = DashboardActivity.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        field.set(dashboard, manager);
    }

    @Test
    public void tilesShowTitlesAndIconsAndOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = fromStart().get();
        // Throws away what the dashboard started on opening, such as the permission screen, so
        // each nextStarted below belongs to a tile click.
        started(dashboard);
        // The arrays are matched by index. The fifth tile, tv_seeall, has no title or icon, hence
        // the guard below, and it opens DuetAmountActivity.
        int[] tiles = {R.id.lin_dashboard_1, R.id.lin_dashboard_2, R.id.lin_dashboard_3, R.id.lin_dashboard_4, R.id.tv_seeall};
        int[] titles = {R.id.tv_title_1, R.id.tv_title_2, R.id.tv_title_3, R.id.tv_title_4};
        int[] icons = {R.id.image_logo_1, R.id.image_logo_2, R.id.image_logo_3, R.id.image_logo_4};
        int[] iconRes = {R.drawable.ic_users_24, R.drawable.ic_date_svg, R.drawable.ic_reports_24, R.drawable.ic_settings_24};
        String[] names = {"Customers", "Delivery", "Reports", "Settings"};
        Class<?>[] screens = {MainActivity.class, ReportActivity.class, DueReportsActivity.class, SettingsActivity.class, DuetAmountActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            if (i < titles.length) {
                assertEquals(names[i], ((TextView) dashboard.findViewById(titles[i])).getText().toString());
                ImageView icon = dashboard.findViewById(icons[i]);
                // getCreatedFromResId shows which drawable resource the icon was inflated from.
                assertEquals(iconRes[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            dashboard.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), TestSupport.nextStarted(dashboard).getComponent().getClassName());
        }
    }

    @Test
    public void billsAreGroupedPerCustomerAndShareTheDueMessage() throws Exception {
        int asha = customer("Asha");
        cloth(asha, "Shirt", "12", "450", todayText, todayText);
        // A cloth ordered long before this month still appears in the dashboard list.
        cloth(asha, "Kurta", "13", "300", "10/01/2000", "15/01/2000");
        cloth(customer("Bala"), "Pant", "14", "200", firstDay, lastDay);
        DashboardActivity dashboard = fromStart().get();
        started(dashboard);
        View list = dashboard.findViewById(R.id.rcv_currentdue_list);
        // The empty view is INVISIBLE, not GONE, while bills exist.
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.llEmpty).getVisibility());
        // Each customer is one row, and it repeats the name for each cloth with the bill, the
        // order date and the price. For example, both of Asha's cloths sit in her single row, and
        // Bala's Pant shows its order date firstDay.
        assertEquals("[Asha|Shirt|12|" + todayText + "|450|Asha|Kurta|13|10/01/2000|300, Bala|Pant|14|" + firstDay + "|200]",
                rows(list, R.id.rcv_rec_currentlist).toString());
        tapIn(list, R.id.lin_currentlist, "Kurta", R.id.image_share);
        // The message uses the tapped cloth's price and bill number, here 300 and 13.
        assertEquals("Hello, Asha\nYour amount 300\ndue against bill no 13\nPlease Pay.\n", shared(dashboard));
    }

    @Test
    public void withoutCustomersTheDashboardShowsItsEmptyView() throws Exception {
        DashboardActivity dashboard = fromStart().get();
        assertTrue(dashboard.findViewById(R.id.llEmpty).isShown());
        assertFalse(dashboard.findViewById(R.id.rcv_currentdue_list).isShown());
    }

    @Test
    public void backupAlarmsAreSetOnceThePermissionCheckCompletes() throws Exception {
        // Switches to the non-debug backup schedule; tearDown restores the flag.
        AppConfig.debugEnabled = false;
        DashboardActivity dashboard = fromStart().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE));
        // No alarm exists before the permission screen is answered, even though the dashboard is
        // already resumed.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        answerPermissions(started(dashboard), -1);
        List<String> set = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            assertTrue(shadowOf(alarm.operation).isBroadcast());
            assertEquals(AutoBackupService.class.getName(), broadcast.getComponent().getClassName());
            // The minute is not padded, so 13:00 is printed as "13:0".
            set.add(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + " every " + alarm.getIntervalMs()
                    + " code " + shadowOf(alarm.operation).getRequestCode() + " " + broadcast.getAction());
        }
        // The test does not rely on the order in which the alarms were set, so it sorts them.
        java.util.Collections.sort(set);
        // Two daily alarms, 86400000 ms being 24 hours, at 13:00 and 20:00, with request codes 100
        // and 101, both sending BACKUP_ACTION to AutoBackupService.
        assertEquals("[13:0 every 86400000 code 100 BACKUP_ACTION, 20:0 every 86400000 code 101 BACKUP_ACTION]", set.toString());
        // The app is not exempt from battery optimization here, so the dashboard asks for the
        // exemption for its own package URI.
        Intent battery = TestSupport.nextStarted(dashboard);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + dashboard.getPackageName(), battery.getDataString());
    }

    @Test
    public void debugBuildsBackUpEveryTwoMinutesAndAnExemptAppStaysOnTheDashboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the app marked exempt, the test can check below that no battery-optimization
        // settings screen is opened.
        shadowOf((android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        DashboardActivity dashboard = fromStart().get();
        answerPermissions(started(dashboard), -1);
        AlarmManager alarms = (AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The debug default gives a single alarm repeating every 120000 ms.
        assertEquals(2 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        for (Intent screen : started(dashboard)) {
            assertNotEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, screen.getAction());
        }
    }

    @Test
    public void inAppUpdateStartsTheImmediateFlowAndOffersRestartWhenDownloaded() throws Exception {
        ActivityController<DashboardActivity> controller = fromStart();
        DashboardActivity dashboard = controller.get();
        PlayFake play = new PlayFake(dashboard);
        // An update with version code 2 that allows the immediate type.
        play.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        useManager(dashboard, play);
        // The handler is private, so it is called by reflection with the info the fake reports.
        Method handle = DashboardActivity.class.getDeclaredMethod("handleUpdateAvailable", AppUpdateInfo.class);
        handle.setAccessible(true);
        handle.invoke(dashboard, play.getAppUpdateInfo().getResult());
        // The dashboard starts the flow with request code 530, the same code the cancel test
        // passes to onActivityResult.
        assertEquals(530, play.requestCode);
        assertTrue(play.isImmediateFlowVisible());

        PlayFake downloaded = new PlayFake(dashboard);
        // A second fake is walked through accept, download start and download completion, so it
        // reports a downloaded flexible update.
        downloaded.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        downloaded.startUpdateFlowForResult(downloaded.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, dashboard, 1);
        downloaded.userAcceptsUpdate();
        downloaded.downloadStarts();
        downloaded.downloadCompletes();
        useManager(dashboard, downloaded);
        // Swapping the manager alone shows nothing; the message only appears once the dashboard
        // resumes.
        assertTrue(withText(dashboard, "An update has just been downloaded.").isEmpty());
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(1, withText(dashboard, "An update has just been downloaded.").size());
        // Tapping the restart action completes the update, which the fake shows as its install
        // splash screen.
        withText(dashboard, "restart").get(0).performClick();
        assertTrue(downloaded.isInstallSplashScreenVisible());
    }

    @Test
    public void playsInstallBroadcastReachesTheDashboardUntilTheFlowIsCancelled() throws Exception {
        // A hand-built install-status broadcast for this package, with the status extra the
        // dashboard reacts to by showing the downloaded message.
        Intent downloaded = new Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
                .putExtra("package.name", RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("install.status", 11);
        DashboardActivity dashboard = fromStart().get();
        // A cancelled result for request code 530 makes this dashboard ignore the broadcast that
        // follows.
        dashboard.onActivityResult(530, Activity.RESULT_CANCELED, null);
        dashboard.sendBroadcast(downloaded);
        TestSupport.idle();
        assertTrue(withText(dashboard, "An update has just been downloaded.").isEmpty());
        // A newly started dashboard listens again, so the same broadcast now shows the message
        // once.
        dashboard = fromStart().get();
        dashboard.sendBroadcast(downloaded);
        TestSupport.idle();
        assertEquals(1, withText(dashboard, "An update has just been downloaded.").size());
    }

    @Test
    public void offlineTheDashboardOpensWithoutAskingForUpdates() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<DashboardActivity> controller = fromStart();
        // Runs the resume path again, where an update check would otherwise start.
        controller.pause().resume();
        Field field = DashboardActivity.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        // The update manager was never created, yet the tiles are shown.
        assertNull(field.get(controller.get()));
        assertTrue(controller.get().findViewById(R.id.lin_dashboard_1).isShown());
    }

    @Test
    public void deliveryReportListsClothsDeliveredInTheRange() throws Exception {
        int asha = customer("Asha");
        // The delivery dates are spread over today, the first and last days of this month, and
        // January 2000, which lies outside the default range.
        cloth(asha, "Shirt", "12", "450", "01/01/2000", todayText);
        cloth(asha, "Kurta", "13", "300", "10/01/2000", "15/01/2000");
        int bala = customer("Bala");
        cloth(bala, "Pant", "14", "200", "02/01/2000", firstDay);
        cloth(bala, "Vest", "16", "100", "03/01/2000", lastDay);
        DashboardActivity dashboard = fromStart().get();
        started(dashboard);
        dashboard.findViewById(R.id.lin_dashboard_2).performClick();
        ReportActivity report = follow(dashboard, ReportActivity.class);
        assertEquals(firstDay, ((EditText) report.findViewById(R.id.etFromDate)).getText().toString());
        assertEquals(lastDay, ((EditText) report.findViewById(R.id.etToDate)).getText().toString());
        View list = report.findViewById(R.id.rcv_reports);
        // Kurta is left out because it was delivered on 15/01/2000. Each cloth shows its bill,
        // price, order date and delivery date, grouped under its customer.
        assertEquals("[Asha|Shirt|12|450|01/01/2000|" + todayText + ", Bala|Pant|14|200|02/01/2000|" + firstDay
                + "|Vest|16|100|03/01/2000|" + lastDay + "]", rows(list, R.id.llCustomers).toString());

        pick(report, R.id.etFromDate, "16/01/2000");
        pick(report, R.id.etToDate, "15/01/2000");
        report.findViewById(R.id.btn_showfilter).performClick();
        // A From date after the To date is refused with a toast, and the list stays as it was.
        assertEquals("To date must be greater than From date", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.etFromDate)).setText("");
        report.findViewById(R.id.btn_showfilter).performClick();
        assertEquals("Please enter both From and To dates", ShadowToast.getTextOfLatestToast());
        // An empty From date is refused too; the three cloths of this month are still listed.
        assertEquals(3, rows(list, R.id.tvClothName).size());

        // A range of a single day counts that day itself, so only cloths delivered on 15/01/2000
        // remain.
        pick(report, R.id.etFromDate, "15/01/2000");
        report.findViewById(R.id.btn_showfilter).performClick();
        TestSupport.idle();
        list = report.findViewById(R.id.rcv_reports);
        // A customer with no cloth in the range keeps a row with just the name.
        assertEquals("[Asha|Kurta|13|300|10/01/2000|15/01/2000, Bala]", rows(list, R.id.llCustomers).toString());

        // A cloth added straight to the database shows up only after pull-to-refresh, which keeps
        // the chosen range.
        cloth(bala, "Coat", "15", "900", "12/01/2000", "15/01/2000");
        TestSupport.pullToRefresh(report.findViewById(R.id.srlReports));
        assertEquals("[Asha|Kurta|13|300|10/01/2000|15/01/2000, Bala|Coat|15|900|12/01/2000|15/01/2000]",
                rows(report.findViewById(R.id.rcv_reports), R.id.llCustomers).toString());
    }

    @Test
    public void reportsMenuOpensDueAmountsAndIncome() throws Exception {
        DashboardActivity dashboard = fromStart().get();
        started(dashboard);
        dashboard.findViewById(R.id.lin_dashboard_3).performClick();
        DueReportsActivity menu = follow(dashboard, DueReportsActivity.class);
        View cards = menu.findViewById(R.id.rcv_card_reports);
        // The menu offers two cards, whose single text is also their row text.
        assertEquals("[Duet Amount, Income]", rows(cards, R.id.customer_cardlist).toString());
        tapIn(cards, R.id.customer_cardlist, "Duet Amount", R.id.customer_cardlist);
        assertEquals(DuetAmountActivity.class.getName(), TestSupport.nextStarted(menu).getComponent().getClassName());
        tapIn(cards, R.id.customer_cardlist, "Income", R.id.customer_cardlist);
        IncomeActivity income = follow(menu, IncomeActivity.class);
        ActionBar bar = income.getSupportActionBar();
        assertEquals("Income", bar.getTitle().toString());
        // Income shows an up button, and pressing home finishes the screen.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(income).clickMenuItem(android.R.id.home);
        assertTrue(income.isFinishing());
    }

    @Test
    public void dueAmountsListBillsDatedInTheRangeWithWhatIsPending() throws Exception {
        int asha = customer("Asha");
        // The Shirt's order date is today; the payment below is attached to this row id.
        int shirt = cloth(asha, "Shirt", "12", "450", todayText, "01/01/2000");
        // Kurta's order date is in January 2000, outside the default range, even though it is
        // delivered today.
        cloth(asha, "Kurta", "13", "300", "10/01/2000", todayText);
        cloth(customer("Bala"), "Pant", "14", "200", lastDay, "01/01/2000");
        Payment paid = new Payment();
        paid.setCustomerId(asha);
        paid.setClothId(shirt);
        paid.setAddAmount("100");
        db.insertPayment(paid);
        DashboardActivity dashboard = fromStart().get();
        started(dashboard);
        dashboard.findViewById(R.id.lin_dashboard_3).performClick();
        DueReportsActivity menu = follow(dashboard, DueReportsActivity.class);
        tapIn(menu.findViewById(R.id.rcv_card_reports), R.id.customer_cardlist, "Duet Amount", R.id.customer_cardlist);
        DuetAmountActivity due = follow(menu, DuetAmountActivity.class);
        View list = due.findViewById(R.id.rcv_due_amount);
        // The list filters on the order date. The last column is price minus payments: 450 - 100 =
        // 350 for the Shirt, and 200 for the unpaid Pant.
        assertEquals("[Asha|Shirt|12|" + todayText + "|450|350, Bala|Pant|14|" + lastDay + "|200|200]",
                rows(list, R.id.lin_due_amount).toString());
        tapIn(list, R.id.lin_due_amount, "Shirt", R.id.image_share);
        // The shared message quotes the full price of 450, not the 350 still pending.
        assertEquals("Hello, Asha\nYour amount 450\ndue against bill no 12\nPlease Pay.\n", shared(due));

        pick(due, R.id.etFromDate, "11/01/2000");
        pick(due, R.id.etToDate, "10/01/2000");
        due.findViewById(R.id.btn_showfilter).performClick();
        assertEquals("To date must be greater than From date", ShadowToast.getTextOfLatestToast());
        ((EditText) due.findViewById(R.id.etToDate)).setText("");
        due.findViewById(R.id.btn_showfilter).performClick();
        assertEquals("Please enter both From and To dates", ShadowToast.getTextOfLatestToast());
        // After both refused filters, the two rows of the default range stay shown.
        assertEquals(2, rows(list, R.id.lin_due_amount).size());

        pick(due, R.id.etFromDate, "10/01/2000");
        pick(due, R.id.etToDate, "10/01/2000");
        due.findViewById(R.id.btn_showfilter).performClick();
        TestSupport.idle();
        // A single-day range of 10/01/2000 brings back only the Kurta, with nothing paid, so 300
        // is pending.
        assertEquals("[Asha|Kurta|13|10/01/2000|300|300]", rows(due.findViewById(R.id.rcv_due_amount), R.id.lin_due_amount).toString());
    }
}
