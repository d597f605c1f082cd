/*
 * Robolectric tests of the Settings screen and the automatic backup path: backup to and restore
 * from the app's media folder, clearing all records, the language, default gender, share and
 * version preferences, upgrades from older database versions, the alarm-driven backup broadcast
 * and the offline dialogs shown before Drive actions. Static helpers insert customers, read names
 * from a database file or from the live DatabaseHelper, locate the TailorMaster/Backup folder and
 * click preferences in the fragment tagged "BackupSettingsFragment". UpNavigation replaces
 * Activity.navigateUpTo so up navigation can be observed. Each test starts from
 * TestSupport.freshApp() with storage access granted.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.AppUtils;
import app.database.DatabaseHelper;
import app.database.LanguagePrefs;
import app.model.ClothDetail;
import app.model.ClothRecord;
import app.model.Customer;
import app.model.Payment;
import in.solvenor.tailormaster.activities.DashboardActivity;
import in.solvenor.tailormaster.activities.MainActivity;
import in.solvenor.tailormaster.activities.SettingsActivity;
import in.solvenor.tailormaster.activities.SplashActivity;

/** The Settings screen's jobs and the automatic backup receiver. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // Storage is granted by default; the Marshmallow test denies it again for its own check.
        TestSupport.grantStorage();
    }

    // ---- helpers shared with DriveBackupTest ----

    static int addCustomer(String name) {
        // Inserts a customer with fixed contact fields and an empty photo, returning the row ID
        // cast to int for use as the customer ID of cloth, payment and measure rows.
        Customer customer = new Customer();
        customer.setName(name);
        customer.setPhone("9876543210");
        customer.setAddress("Main Road");
        customer.setGender("Male");
        customer.setPhoto("");
        return (int) DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertCustomer(customer);
    }

    /**
     * Opens a database file directly and read-only, so a backup copy can be checked without
     * DatabaseHelper; names come back ordered by cid.
     */
    static List<String> customerNames(File database) {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT name FROM Customer ORDER BY cid", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }

    static List<String> liveCustomerNames() {
        List<String> names = new ArrayList<>();
        // Reads through DatabaseHelper's own instance, so after a restore it shows what the app
        // itself now sees.
        for (Customer customer : DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllCustomers()) {
            names.add(customer.getName());
        }
        return names;
    }

    static File appFolder() {
        return new File(TestSupport.mediaRoot(), "TailorMaster");
    }

    static String[] backups() {
        // File.list returns null when Backup is missing or is not a directory; returning an empty
        // array lets callers check length without a null check.
        String[] names = new File(appFolder(), "Backup").list();
        return names == null ? new String[0] : names;
    }

    /** Clicks the preference with this key in the fragment's list, as a tap on its row does. */
    static void clickPreference(Activity activity, int keyRes) {
        // The fragment is looked up on every call, so this works on any Settings instance,
        // including one started after a language change.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("BackupSettingsFragment");
        ListView list = fragment.getView().findViewById(android.R.id.list);
        String key = activity.getString(keyRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The instanceof check skips adapter items that are not Preferences; performItemClick
            // with a freshly built row view imitates a tap on that row.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idling lets the dialog or activity started by the click settle before the caller
                // looks for it.
                TestSupport.idle();
                return;
            }
        }
        // A key that matches no row fails the test instead of silently doing nothing.
        throw new AssertionError("no preference " + key);
    }

    static Preference preference(Activity activity, int keyRes) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentByTag("BackupSettingsFragment"))
                .findPreference(activity.getString(keyRes));
    }

    static void backup(Activity settings) {
        clickPreference(settings, R.string.backup_database);
    }

    static void openRestoreOptions(Activity settings) {
        clickPreference(settings, R.string.restore_database);
    }

    /** Restore → this device → the first backup listed; returns the names it listed. */
    static List<String> restoreLocal(Activity settings) {
        openRestoreOptions(settings);
        // The options dialog's action_local button chooses this device as the restore source.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_local).performClick();
        TestSupport.idle();
        // The listed items are collected as text before picking, so callers can compare them with
        // backups().
        ListView list = TestSupport.latestDialog().getListView();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // Picking index 0 restores from the first listed backup.
        TestSupport.pickItem(0);
        return listed;
    }

    static String latestAlertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The system's part of up navigation, which Robolectric leaves out: the activity ends and its parent is shown. */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        /**
         * Holds the last intent given to navigateUpTo; it is static, so each test using this
         * shadow overwrites it.
         */
        static Intent up;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            // Records the parent, finishes the activity and reports success, as the system would
            // after showing the parent.
            up = upIntent;
            finish();
            return true;
        }
    }

    // ---- the jobs ----

    @Test
    @Config(shadows = UpNavigation.class)
    public void dashboardTileOpensSettingsWithItsPreferencesAndTheArrowGoesBack() {
        DashboardActivity dashboard = TestSupport.start(DashboardActivity.class);
        dashboard.findViewById(R.id.lin_dashboard_4).performClick();
        SettingsActivity settings = TestSupport.startNext(dashboard, SettingsActivity.class);
        assertNotNull(settings.getFragmentManager().findFragmentByTag("BackupSettingsFragment"));

        ArrayList<View> arrow = new ArrayList<>();
        // The toolbar's up arrow has no ID to find it by, so it is located by its "Navigate up"
        // content description.
        settings.getWindow().getDecorView().findViewsWithText(arrow, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        arrow.get(0).performClick();
        assertTrue(settings.isFinishing());
        // The intent handed to up navigation must name the dashboard as the parent.
        assertEquals(DashboardActivity.class.getName(), UpNavigation.up.getComponent().getClassName());
    }

    @Test
    public void backupCopiesTheDatabaseAndShowsTheDrivePrompt() {
        addCustomer("Asha");
        addCustomer("Ravi");
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        backup(settings);

        String[] files = backups();
        // Exactly one .bak file named TailorMaster_ with a date and time must appear, and reading
        // it directly must give both customers in insertion order.
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("TailorMaster_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.bak"));
        assertEquals(Arrays.asList("Asha", "Ravi"), customerNames(new File(appFolder(), "Backup/" + files[0])));

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        Switch driveSwitch = prompt.findViewById(R.id.backup_switch);
        // The prompt's Drive upload switch starts unchecked; OK must close the prompt.
        assertFalse(driveSwitch.isChecked());
        prompt.findViewById(R.id.action_ok).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void backupWithoutADatabaseShowsTheFailedDialog() {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        // Deleting the database after the screen has started makes the copy fail.
        app.deleteDatabase("TailorMaster");
        backup(settings);
        assertEquals(settings.getString(R.string.backup_failed), latestAlertMessage());
        // The Backup folder must exist yet stay empty after the failure; listFiles would return
        // null if it were missing.
        assertEquals(0, new File(appFolder(), "Backup").listFiles().length);
    }

    @Test
    public void restoreFromThisDeviceBringsBackTheBackedUpCustomers() {
        addCustomer("Asha");
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        backup(settings);
        // Dismissing the Drive prompt first makes the restore options dialog the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok).performClick();
        // A customer added after the backup must vanish on restore, showing the live database was
        // replaced by the copy.
        addCustomer("Later");
        assertEquals(Arrays.asList("Asha", "Later"), liveCustomerNames());

        List<String> listed = restoreLocal(settings);
        // The restore list must name exactly the files in the Backup folder.
        assertEquals(Arrays.asList(backups()), listed);
        assertEquals(settings.getString(R.string.restore_successfully), latestAlertMessage());
        assertEquals(Arrays.asList("Asha"), liveCustomerNames());
    }

    @Test
    public void restoreThatCannotReadTheBackupKeepsTheRecords() throws Exception {
        addCustomer("Asha");
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        // A plain file at the Backup path makes listing return null, which must give the same
        // "Backup not found" title as having no backups.
        File folder = new File(appFolder(), "Backup");
        folder.getParentFile().mkdirs();
        folder.createNewFile(); // there, but not a folder that can be listed
        openRestoreOptions(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_local).performClick();
        assertEquals("Backup not found", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        folder.delete();
        new File(folder, "TailorMaster_1.bak").mkdirs(); // listed, but cannot be read
        restoreLocal(settings);
        // The failed copy must show the restore-failed message and leave Asha as the only live
        // customer.
        assertEquals(settings.getString(R.string.restore_failed), latestAlertMessage());
        assertEquals(Arrays.asList("Asha"), liveCustomerNames());
    }

    @Test
    public void backupOnMarshmallowAsksForStorageFirst() {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        // Permissions are denied only after the screen starts, and SDK_INT is forced to M so the
        // code takes its runtime-permission branch.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            backup(settings);
        } finally {
            // Restoring SDK_INT in finally keeps the forced value from reaching other tests even
            // if the click throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // With storage denied, the backup starts Dexter's permission activity.
        assertEquals("com.karumi.dexter.DexterActivity", TestSupport.nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void olderDatabasesAreUpgradedAndKeepWorking() {
        // Builds a bare schema at every version from 1 to 7 and lets DatabaseHelper open it,
        // checking the upgrade from each.
        for (int version = 1; version < 8; version++) {
            app.deleteDatabase("TailorMaster");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("TailorMaster"), null);
            old.execSQL("CREATE TABLE Customer(cid INTEGER PRIMARY KEY, name TEXT, phone TEXT, address TEXT, gender TEXT)");
            old.execSQL("CREATE TABLE Cloth(clid INTEGER PRIMARY KEY, cid INTEGER, clothName TEXT, workStatus TEXT)");
            old.execSQL("CREATE TABLE Measure(mid INTEGER PRIMARY KEY, cid INTEGER, clid INTEGER)");
            old.execSQL("INSERT INTO Customer(name) VALUES ('Old')");
            old.execSQL("INSERT INTO Cloth(cid, clothName) VALUES (1, 'Shirt')");
            old.setVersion(version);
            old.close();
            // Clearing the singleton makes the next getInstance open the rewritten file and run
            // its upgrade, rather than reuse the connection from the previous loop.
            ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
            addCustomer("New");
            // From version 1 the old customer does not survive; from versions 2 to 7 both
            // customers are present.
            assertEquals(version == 1 ? Arrays.asList("New") : Arrays.asList("New", "Old"), liveCustomerNames());
            if (version > 1) {
                // The old cloth row, created without a price column, must read back a price of "0"
                // after the upgrade.
                assertEquals("0", DatabaseHelper.getInstance(app).getClothsByCustomerId(1).get(0).getPrice());
            }
        }
    }

    @Test
    public void restoreWithNoBackupSaysBackupNotFound() {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        openRestoreOptions(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_local).performClick();
        TestSupport.idle();
        assertEquals("Backup not found", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void clearAllRecordsDeletesRowsAndClothImagesOnlyAfterOk() throws Exception {
        // One customer with a cloth, a payment and a measure row, plus an image file in
        // ClothImages, lets clearing be checked across all four tables and the folder.
        int customerId = addCustomer("Asha");
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        ClothRecord cloth = new ClothRecord();
        cloth.setCustomerId(customerId);
        cloth.setClothName("Shirt");
        cloth.setPhoto("shirt_1.jpg");
        int clothId = (int) db.insertCloth(cloth);
        Payment payment = new Payment();
        payment.setCustomerId(customerId);
        payment.setClothId(clothId);
        payment.setAddAmount("100");
        db.insertPayment(payment);
        ClothDetail measure = new ClothDetail();
        measure.setCustomerId(customerId);
        measure.setClothId(clothId);
        db.insertMeasure(measure);
        File image = new File(appFolder(), "ClothImages/shirt_1.jpg");
        image.getParentFile().mkdirs();
        new FileOutputStream(image).close();

        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        clickPreference(settings, R.string.clear_database);
        // Cancel must leave both the rows and the image file in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(1, db.getAllCustomers().size());
        assertTrue(image.exists());

        clickPreference(settings, R.string.clear_database);
        // Only after OK are rows removed from every table and the image file deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(settings.getString(R.string.delete_successfully), latestAlertMessage());
        assertFalse(image.exists());
        SQLiteDatabase readable = db.getReadableDatabase();
        for (String table : new String[]{"Customer", "Cloth", "Payment", "Measure"}) {
            Cursor cursor = readable.rawQuery("SELECT COUNT(*) FROM " + table, null);
            cursor.moveToFirst();
            assertEquals(table, 0, cursor.getInt(0));
            cursor.close();
        }
        readable.close();
    }

    @Test
    public void languageIsStoredAppliedToEveryActivityAndShownAgain() {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        // The summary reads English before any choice.
        assertEquals("English", preference(settings, R.string.language).getSummary());
        clickPreference(settings, R.string.language);
        ListView items = TestSupport.latestDialog().getListView();
        // The dialog offers four languages; index 2 is stored as "gu" and shown by its Gujarati
        // name.
        assertEquals(4, items.getAdapter().getCount());
        TestSupport.pickItem(2);

        assertEquals("gu", LanguagePrefs.getLanguage(app));
        assertEquals("ગુજરાતી", preference(settings, R.string.language).getSummary());
        // Choosing a language relaunches the splash with both CLEAR_TOP and NEW_TASK set.
        Intent relaunch = TestSupport.nextStarted(settings);
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Newly started screens pick up "gu" from the stored preference, seen in the locale, the
        // preference title and the new-customer name hint.
        SettingsActivity reopened = TestSupport.start(SettingsActivity.class);
        assertEquals("gu", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ગુજરાતી", preference(reopened, R.string.language).getSummary());
        assertEquals("ભાષા", preference(reopened, R.string.language).getTitle().toString());
        MainActivity customers = TestSupport.start(MainActivity.class);
        assertEquals("gu", customers.getResources().getConfiguration().getLocales().get(0).getLanguage());
        customers.findViewById(R.id.fabCommon).performClick();
        TestSupport.idle();
        assertEquals("નામ", ((TextView) customers.findViewById(R.id.etName)).getHint().toString());
    }

    @Test
    public void defaultGenderIsStoredAndPreselectedOnTheNewCustomerForm() {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        // Choices by index map to the stored strings MALE, FEMALE and BOTH under the GENDER key.
        String[] stored = {"MALE", "FEMALE", "BOTH"};
        for (int i = 0; i < stored.length; i++) {
            clickPreference(settings, R.string.Gender1);
            TestSupport.pickItem(i);
            assertEquals(stored[i], AppUtils.getUserString(app, "GENDER"));
        }
        // Leaving FEMALE stored, the new-customer form must preselect the female button and not
        // the male one.
        clickPreference(settings, R.string.Gender1);
        TestSupport.pickItem(1);

        MainActivity form = TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class).setAction("NEW_CUSTOMER"));
        assertTrue(((RadioButton) form.findViewById(R.id.rbFemale)).isChecked());
        assertFalse(((RadioButton) form.findViewById(R.id.rbMale)).isChecked());
        // The flag is static and would otherwise carry into later tests, so it is reset here.
        MainActivity.openNewCustomer = false;
    }

    @Test
    public void shareAppOffersAPlainTextChooserWithTheStoreLink() {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        clickPreference(settings, R.string.share);
        // The chooser wraps an ACTION_SEND plain-text intent whose subject is the app name and
        // whose text contains a Play Store details link.
        Intent chooser = TestSupport.nextStarted(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(settings.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void versionSummaryShowsTheVersionName() throws Exception {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        // The expected name comes from the package manager, so the test follows whatever version
        // name the build sets.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + versionName, preference(settings, R.string.version).getSummary());
    }

    @Test
    public void dashboardAlarmBackupCopiesTheDatabaseAndNotifies() throws Exception {
        addCustomer("Asha");
        // Turning autoBackup on before the dashboard starts makes it schedule an alarm whose
        // PendingIntent carries BACKUP_ACTION.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoBackup", true).commit();
        DashboardActivity dashboard = TestSupport.start(DashboardActivity.class);
        AlarmManager alarms = (AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals("BACKUP_ACTION", shadowOf(alarm).getSavedIntent().getAction());
        // Firing the alarm by hand runs the receiver; idling lets the copy and the notification
        // finish.
        alarm.send();
        TestSupport.idle();

        String[] files = backups();
        assertEquals(1, files.length);
        assertTrue(files[0].matches("TailorMaster_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.bak"));
        assertEquals(Arrays.asList("Asha"), customerNames(new File(appFolder(), "Backup/" + files[0])));
        // After a successful run autoBackup reads false; the default of true makes a missing key
        // fail as well.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoBackup", true));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("channel_id", notification.getChannelId());
        // The text ends with the time as two-digit hours, minutes and seconds, and tapping it
        // opens the customer list.
        assertTrue(text(notification), text(notification).matches("Backup Success at \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void autoBackupWithoutADatabasePostsBackupFailed() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoBackup", true).commit();
        // BACKUP_ACTION is broadcast directly, with no database created yet, so the receiver's
        // copy fails.
        app.sendBroadcast(new Intent("BACKUP_ACTION").setPackage(app.getPackageName()));
        TestSupport.idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Backup Failed... ", text(shadowOf(manager).getNotification(1)));
        // On failure autoBackup must still be true; the default of false makes a missing key fail.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoBackup", false));
    }

    @Test
    public void driveChoicesOfflineShowNoInternetThenTheConnectionChooser() {
        addCustomer("Asha");
        SettingsActivity settings = TestSupport.start(SettingsActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so the last step can bring the connection back.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Null network info makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Restore → Google Drive: no network dialog, Retry opens the chooser, OK on Mobile Data
        openRestoreOptions(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_drive).performClick();
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection...", ((TextView) noInternet.findViewById(R.id.tvSnackBar)).getText().toString());
        noInternet.findViewById(R.id.tvRetry).performClick();
        assertFalse(noInternet.isShowing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Connect To", ((TextView) chooser.findViewById(R.id.update_title_status)).getText().toString());
        chooser.findViewById(R.id.action_ok).performClick();
        // OK with the default choice opens the mobile network operator settings.
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, TestSupport.nextStarted(settings).getAction());

        // Backup's Drive switch: Wi-Fi chosen opens the Wi-Fi settings
        backup(settings);
        // Flipping the Drive switch while offline shows the no-internet dialog, and Retry on it
        // opens the chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.backup_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRetry).performClick();
        chooser = ShadowDialog.getLatestDialog();
        ((RadioButton) chooser.findViewById(R.id.radioButton2)).setChecked(true);
        chooser.findViewById(R.id.action_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, TestSupport.nextStarted(settings).getAction());

        // Retry with the network back only closes the dialog
        openRestoreOptions(settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_drive).performClick();
        noInternet = ShadowDialog.getLatestDialog();
        // With the network restored before Retry, Retry only dismisses the dialog: no new dialog
        // appears and no activity is started.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        noInternet.findViewById(R.id.tvRetry).performClick();
        assertFalse(noInternet.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == noInternet);
        assertNull(TestSupport.nextStarted(settings));
    }
}
