/*
 * Robolectric tests of start-up and messaging: the splash's permission request and hand-off to the
 * dashboard, device registration sent to a local BackendStub with the push token saved earlier,
 * notifications posted for push messages, and the banner ads on each screen. Each test starts from
 * TestSupport.freshApp(), sets a fixed ANDROID_ID and points the static
 * AppConfig.addFirebaseTokenURL at a newly started stub, which tearDown stops. Log lines captured
 * by ShadowLog are cleared at setup and read back through logs(tag), so the ads checks count only
 * lines logged since the last clear.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.MessagingDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.common.AppConfig;
import app.database.DatabaseHelper;
import app.model.ClothRecord;
import app.model.Customer;
import backend.BackendStub;
import in.solvenor.tailormaster.activities.DashboardActivity;
import in.solvenor.tailormaster.activities.MainActivity;
import in.solvenor.tailormaster.activities.SettingsActivity;
import in.solvenor.tailormaster.activities.SplashActivity;

/** The splash, device registration, push token and messages, and the banner ads. */
@RunWith(RobolectricTestRunner.class)
public class PushSplashAdsTest {
    /**
     * Fixed ANDROID_ID written into secure settings; the registration test expects this exact
     * value in the sent "deviceid" and in the stored device ID preference.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        // Written before any activity starts, so the splash reads this ID rather than the emulated
        // default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        backend = BackendStub.start();
        // The URL field is static, so every test overwrites it with its own stub's address; the
        // unreachable-backend test overwrites it again afterwards.
        AppConfig.addFirebaseTokenURL = backend.getDeviceAddUrl();
        // Clearing here keeps log lines from earlier tests out of the counts that logs() feeds to
        // the assertions.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Stops the stub from setUp; every test gets its own stub from setUp.
        backend.stop();
    }

    /**
     * Returns only the message text of every line logged under the tag since the last
     * ShadowLog.clear(), in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void splashShowsTheNameAsksForTheNotificationPermissionAndOpensTheDashboard() throws Exception {
        SplashActivity splash = TestSupport.start(SplashActivity.class);
        TextView name = splash.findViewById(R.id.tvAppName);
        assertEquals("Tailor Master", name.getText().toString());
        assertEquals("fonts/custom_font.ttf", shadowOf(name.getTypeface()).getFontDescription().getFamilyName());
        // The first activity the splash starts is the system permission request, whose names extra
        // must list POST_NOTIFICATIONS and nothing else.
        Intent permission = TestSupport.nextStarted(splash);
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(
                permission.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        // The intent the splash opens next must target the dashboard, carry the no-animation flag
        // and leave the splash finishing.
        Intent dashboard = TestSupport.splashOpens(splash);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // Masking with the flag tests just that bit, so other flags on the intent don't affect the
        // result.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, dashboard.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRegistersTheDeviceWithTheTokenPushGaveBefore() throws Exception {
        // A token delivered before any activity runs must be saved under firebaseTokenKey in the
        // "UserInfo" preferences, where the splash later reads it.
        MessagingDispatcher.deliverNewToken(app, "token-from-push");
        assertEquals("token-from-push", app.getSharedPreferences("UserInfo", 0).getString(AppConfig.firebaseTokenKey, null));
        Activity splash = TestSupport.start(SplashActivity.class);
        // Registration reaches the stub asynchronously, so the test waits up to 5000 ms for one
        // request.
        assertTrue(backend.awaitDeviceAdds(1, 5000));
        Map<String, String> sent = backend.getDeviceAdds().get(0);
        assertEquals(DEVICE, sent.get("deviceid"));
        assertEquals("token-from-push", sent.get("devicetoken"));
        assertEquals(DEVICE, app.getSharedPreferences("UserInfo", 0).getString(AppConfig.deviceIDKey, null));
        // Starting the dashboard from the splash's intent shows registration leaves the normal
        // hand-off working.
        TestSupport.start(DashboardActivity.class, TestSupport.splashOpens(splash));
    }

    @Test
    public void anUnreachableBackendIsOnlyLoggedAndTheDashboardStillOpens() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket straight away leaves a port
        // with no listener, so the request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppConfig.addFirebaseTokenURL = "http://127.0.0.1:" + closedPort + BackendStub.DEVICE_ADD_PATH;
        Activity splash = TestSupport.start(SplashActivity.class);
        // The dashboard must open even though the request failed.
        assertEquals(DashboardActivity.class.getName(), TestSupport.splashOpens(splash).getComponent().getClassName());
        // The failure shows only as a SPLASH_ACTIVITY log line starting with "FCM_Error", which
        // may arrive after the hand-off, so the test polls for up to 5000 ms.
        TestSupport.waitFor(() -> logs("SPLASH_ACTIVITY").stream().anyMatch(m -> m.startsWith("FCM_Error")), 5000);
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheDashboard() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(MessagingDispatcher.deliverMessage(app, "shop", null, null)); // data only: nothing to show
        assertEquals(0, shadowOf(manager).size());
        assertTrue(MessagingDispatcher.deliverMessage(app, "shop", "Order ready", "Your shirt is ready"));
        // The notification is fetched by ID 1, and the size check confirms it is the only one
        // posted.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("channel_id", shown.getChannelId());
        // The channel named by the notification must exist with high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("channel_id").getImportance());
        assertEquals("Order ready", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your shirt is ready", shown.extras.getString(Notification.EXTRA_TEXT));
        PendingIntent open = shown.contentIntent;
        // Sending the content intent and reading the application's next started activity shows a
        // tap opens the dashboard.
        open.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Every "Ads" log line read within one online or offline round, gathered by banner() and the
     * end-of-round read; cleared at each round's start and used for the pause and destroy counts.
     */
    private final List<String> adCalls = new ArrayList<>();

    /** The screen shows its banner online and hides it offline; it started ads and asked for one. */
    private void banner(Activity screen, String banner, boolean online) {
        // Runs pending main-looper work first so the banner's visibility and ad calls are settled
        // before checking.
        TestSupport.idle();
        // The banner is found by its resource name, so one helper serves each screen's differently
        // named banner.
        int id = screen.getResources().getIdentifier(banner, "id", screen.getPackageName());
        assertEquals(banner, online ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
        List<String> calls = logs("Ads");
        // every banner shown since the last look (one coming back too) started the ads SDK first
        assertEquals(banner, calls.stream().filter(c -> c.endsWith(" loadAd")).count(),
                Collections.frequency(logs("SettingsActivity"), "AdmobAdmob Initialized."));
        // Clearing makes the next call count only what happens after this look; the lines are kept
        // in adCalls for the end-of-round checks.
        ShadowLog.clear();
        adCalls.addAll(calls);
        // A load and a resume must be logged for this banner even offline, where the view is GONE;
        // the failure message lists the calls seen.
        assertTrue(banner + calls, calls.containsAll(Arrays.asList(banner + " loadAd", banner + " resume")));
    }

    /** Each screen with a banner, reached from the dashboard; the banners follow their screens. */
    @Test
    public void bannersLoadWithTheirScreensAndHideOffline() throws Exception {
        // One customer with one pending cloth record gives the customer and cloth lists a first
        // row whose edit and content views the clicks below need.
        Customer asha = new Customer();
        asha.setName("Asha");
        asha.setPhone("9876543210");
        ClothRecord shirt = new ClothRecord();
        shirt.setCustomerId((int) DatabaseHelper.getInstance(app).insertCustomer(asha));
        shirt.setClothName("Shirt");
        shirt.setWorkStatus("Pending");
        shirt.setBill("12");
        shirt.setPrice("450");
        shirt.setOrderDate("01/01/2000");
        shirt.setDeliveryDate("02/01/2000");
        DatabaseHelper.getInstance(app).insertCloth(shirt);
        // The whole walk runs twice: online first, then with no active network, where every banner
        // must be GONE.
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                // With no active network info the app sees itself offline for the rest of the
                // test.
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            adCalls.clear();
            // The dashboard is built from the splash's own intent, and setup() takes it through
            // create, start and resume.
            ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                    TestSupport.splashOpens(TestSupport.start(SplashActivity.class))).setup();
            DashboardActivity home = dashboard.get();
            banner(home, "adViewSettings", online);
            // Drains the started-activity queue so the next nextStarted call returns the customers
            // screen.
            while (TestSupport.nextStarted(home) != null) {
                // the permission and battery screens
            }
            home.findViewById(R.id.lin_dashboard_1).performClick();
            ActivityController<MainActivity> customers = Robolectric.buildActivity(MainActivity.class,
                    TestSupport.nextStarted(home)).setup();
            MainActivity main = customers.get();
            banner(main, "adViewCustomers", online);
            ((RecyclerView) main.findViewById(R.id.rvCustomers)).getChildAt(0).findViewById(R.id.ibEdit).performClick();
            // The edit button on the first customer row opened the customer form, whose banner is
            // checked here.
            banner(main, "adViewNewCustomer", online);
            // Back returns to the customer list; tapping the first row's content then opens that
            // customer's cloth list.
            main.onBackPressed();
            TestSupport.idle();
            ((RecyclerView) main.findViewById(R.id.rvCustomers)).getChildAt(0).findViewById(R.id.llCustomerContent).performClick();
            TestSupport.idle();
            ((RecyclerView) main.findViewById(R.id.rvCloths)).getChildAt(0).findViewById(R.id.ibEdit).performClick();
            // Editing the first cloth shows the cloth form's banner.
            banner(main, "adViewNewCloth", online);
            main.onBackPressed();
            TestSupport.idle();
            // From the cloth list the floating button opens the cloth form again, with a fresh
            // load.
            main.findViewById(R.id.fabCommon).performClick();
            banner(main, "adViewNewCloth", online);
            main.onBackPressed();
            // Two backs leave the cloth form and the cloth list, so the floating button on the
            // customer list opens the customer form.
            main.onBackPressed();
            TestSupport.idle();
            main.findViewById(R.id.fabCommon).performClick();
            banner(main, "adViewNewCustomer", online);
            // Settings is reached from the dashboard tile and uses the same banner name as the
            // dashboard.
            home.findViewById(R.id.lin_dashboard_4).performClick();
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                    TestSupport.nextStarted(home)).setup();
            banner(settings.get(), "adViewSettings", online);
            // Tearing down settings, customers, then dashboard fires each banner's pause and
            // destroy, read with the last ads lines below.
            for (ActivityController<?> screen : Arrays.asList(settings, customers, dashboard)) {
                screen.pause().stop().destroy();
            }
            adCalls.addAll(logs("Ads"));
            ShadowLog.clear();
            // Each load must be matched by one pause and at least one destroy must be logged; e.g.
            // adViewNewCloth, loaded twice in a round, needs two pause lines.
            for (String banner : new String[]{"adViewSettings", "adViewCustomers", "adViewNewCustomer", "adViewNewCloth"}) {
                int loaded = Collections.frequency(adCalls, banner + " loadAd");
                assertEquals(banner, loaded, Collections.frequency(adCalls, banner + " pause"));
                assertTrue(banner, adCalls.contains(banner + " destroy"));
            }
        }
    }
}
