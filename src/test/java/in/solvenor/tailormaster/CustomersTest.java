/*
 * Robolectric tests that drive MainActivity's customer screens through their views and check both
 * what is shown and what DatabaseHelper stores. Each test seeds rows directly through the database
 * helper, opens the screen through TestSupport, then taps views, types text or feeds faked
 * activity results before asserting. The helpers at the bottom read the RecyclerView rows as "name
 * phone" strings, fill form fields and answer the photo chooser's gallery and camera requests.
 * Image and backup files live under TestSupport.mediaRoot() in TailorMaster/ClothImages and
 * TailorMaster/Backup, which the app reads by those paths.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.DexterActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.AppUtils;
import app.database.DatabaseHelper;
import app.model.ClothDetail;
import app.model.ClothRecord;
import app.model.Customer;
import app.model.Payment;
import app.ui.ClothListFragment;
import app.ui.EditCustomerFragment;
import app.ui.NewCustomerFragment;
import in.solvenor.tailormaster.activities.MainActivity;
import in.solvenor.tailormaster.activities.SettingsActivity;

/** The customer screens, run from the dashboard's "Customers" tile. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * The Robolectric application, used for strings, permissions, preferences, the database path
     * and the content resolver; set again before every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // freshApp runs before the application is read, so app refers to what follows that call,
        // and every test starts without rows from an earlier one.
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // storage and media granted, so the dashboard's and the restore offer's checks answer at once
        TestSupport.grantStorage();
    }

    // ---- the jobs ----

    @Test
    public void listShowsCustomersByNameWithPhoneAndPhotoAndPullToRefreshReloads() throws Exception {
        // Only zed exists when the screen opens; Amy is inserted afterwards, so she can appear
        // only if the pull to refresh reads the database again.
        addCustomer("zed", "9876543210", "");
        MainActivity main = TestSupport.openCustomers();
        assertEquals(List.of("zed 9876543210"), rows(main));
        // The file must be a real JPEG in the images folder before Amy's row names it, because the
        // row's photo view is expected to hold a decoded BitmapDrawable.
        writeJpeg(new File(imagesDir(), "2_Amy.jpg"));
        addCustomer("Amy", "1234567890", "2_Amy.jpg");

        SwipeRefreshLayout refresh = main.findViewById(R.id.srlCustomers);
        TestSupport.pullToRefresh(refresh);
        // Once the reload is done, the spinner must be off again.
        assertFalse(refresh.isRefreshing());

        // Amy is listed first although zed was inserted first, so rows are ordered by name rather
        // than by insertion; "A" sorts before "z" both with and without case folding.
        assertEquals(List.of("Amy 1234567890", "zed 9876543210"), rows(main));
        assertTrue(row(main, 0).<android.widget.ImageView>findViewById(R.id.ivCustomerPhoto).getDrawable() instanceof BitmapDrawable);
        // The empty-state view stays hidden while rows exist.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llEmpty).getVisibility());
    }

    @Test
    public void searchFiltersByNameOrPhoneOnSubmitAndBackClosesItBeforeLeaving() throws Exception {
        addCustomer("zed", "9876543210", "");
        addCustomer("Amy", "1234567890", "");
        MainActivity main = TestSupport.openCustomers();
        MenuItem settings = TestSupport.menuItem(main, R.id.action_settings);
        SearchView search = openSearch(main);
        // Opening the search hides the settings item; it must be visible again once the search
        // closes.
        assertFalse(settings.isVisible());

        // Typing without submitting leaves both rows, so filtering happens only on submit; the
        // later submit of "aMY" still finds "Amy", so matching ignores case.
        search.setQuery("aMY", false);
        assertEquals(2, rows(main).size());
        search.setQuery("aMY", true);
        TestSupport.idle();
        assertEquals(List.of("Amy 1234567890"), rows(main));
        // "98765" is the start of zed's phone, so phone numbers match too, and zed reappears after
        // the "aMY" filter removed him, so each submit filters the full list again.
        search.setQuery("98765", true);
        TestSupport.idle();
        assertEquals(List.of("zed 9876543210"), rows(main));

        // the close button clears the text, then closes the search
        for (int i = 0; i < 2; i++) {
            // The first click only empties the text and the second closes the search, so the close
            // button must be visible on both rounds.
            View close = search.findViewById(R.id.search_close_btn);
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            TestSupport.idle();
        }
        assertTrue(search.isIconified());
        assertTrue(settings.isVisible());

        openSearch(main);
        search.setQuery("zed", true);
        TestSupport.idle();
        TestSupport.pressBack(main); // hides the keyboard: the text field lets go of the focus
        // The second back closes the search, which restores the settings item without leaving the
        // screen.
        TestSupport.pressBack(main);
        assertTrue(search.isIconified());
        assertTrue(settings.isVisible());
        assertFalse(main.isFinishing());
        // Only with the search closed does back finish the activity.
        TestSupport.pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingARowOpensTheClothListOfThatCustomer() throws Exception {
        addCustomer("Amy", "1234567890", "");
        // zed's id is kept because his row is second (position 1) once sorted after Amy.
        long zed = addCustomer("zed", "9876543210", "");
        MainActivity main = TestSupport.openCustomers();

        row(main, 1).findViewById(R.id.llCustomerContent).performClick();
        TestSupport.idle();

        Fragment shown = content(main);
        assertTrue(shown instanceof ClothListFragment);
        // The cloth list receives the customer id as an int argument "id", which widens to match
        // the long row id.
        assertEquals(zed, shown.getArguments().getInt("id"));
        // The action bar title becomes the chosen customer's name.
        assertEquals("zed", main.getSupportActionBar().getTitle());
    }

    @Test
    public void callAsksFirstThenDialsOnlyWithThePermission() throws Exception {
        addCustomer("Amy", "1234567890", "");
        MainActivity main = TestSupport.openCustomers();

        // Tapping call first asks for confirmation, with the number at the end of the dialog
        // title.
        row(main, 0).findViewById(R.id.ibCall).performClick();
        AlertDialog confirm = TestSupport.latestDialog();
        assertTrue(((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().endsWith("1234567890"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // not granted: Dexter asks through its own activity, the user refuses
        DexterActivity asking = TestSupport.startNext(main, DexterActivity.class);
        // The refusal is delivered to Dexter's own activity; it must produce the toast and start
        // no ACTION_CALL.
        asking.onRequestPermissionsResult(42, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idle();
        assertEquals("Permission not granted...", ShadowToast.getTextOfLatestToast());
        assertNoCall(main);

        // With CALL_PHONE granted, the same taps go straight to dialing, so the next started
        // intent is the call itself with a tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(main, 0).findViewById(R.id.ibCall).performClick();
        TestSupport.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent call = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1234567890", call.getDataString());
    }

    @Test
    public void deleteAfterConfirmRemovesTheCustomerWithClothsImagesPaymentsAndMeasures() throws Exception {
        // Both customers get a cloth with payment and measure, and only Amy's cloth has an image
        // file, so the checks show that deletion removes Amy's data and leaves zed's.
        long amy = addCustomer("Amy", "1234567890", "");
        long zed = addCustomer("zed", "9876543210", "");
        DatabaseHelper db = db();
        File image = new File(imagesDir(), "cloth_1.jpg");
        writeJpeg(image);
        long cloth = addClothWithPaymentAndMeasure(amy, "cloth_1.jpg");
        addClothWithPaymentAndMeasure(zed, "");
        MainActivity main = TestSupport.openCustomers();

        // Row 0 is Amy, since rows are sorted by name.
        row(main, 0).findViewById(R.id.ibDelete).performClick();
        TestSupport.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertEquals(List.of("zed 9876543210"), rows(main));
        assertEquals("Customer deleted", snackbarText(main));
        // The cloth's image file is removed from disk along with the rows.
        assertFalse(image.exists());
        assertFalse(db.existsRecord("Customer", "cid", String.valueOf(amy)));
        assertFalse(db.existsRecord("Cloth", "cid", String.valueOf(amy)));
        assertFalse(db.existsRecord("Payment", "cid", String.valueOf(amy)));
        // Measures are keyed by cloth id (clid), so the id returned by
        // addClothWithPaymentAndMeasure is used here.
        assertFalse(db.existsRecord("Measure", "clid", String.valueOf(cloth)));
        assertTrue(db.existsRecord("Cloth", "cid", String.valueOf(zed)));
        // a later search starts from the customers that are left
        openSearch(main).setQuery("9", true);
        TestSupport.idle();
        assertEquals(List.of("zed 9876543210"), rows(main));
    }

    @Test
    public void newCustomerWithGalleryPhotoIsSavedOnceAndOpensItsClothList() throws Exception {
        // The GENDER preference set to FEMALE makes the new-customer form start with Female
        // checked.
        AppUtils.saveUserString(app, "GENDER", "FEMALE");
        MainActivity main = TestSupport.openCustomers();
        main.findViewById(R.id.fabCommon).performClick();
        TestSupport.idle();
        assertTrue(content(main) instanceof NewCustomerFragment);
        assertTrue(main.<android.widget.RadioButton>findViewById(R.id.rbFemale).isChecked());
        type(main, R.id.etName, "Amy");
        type(main, R.id.etPhone, "1234567890");
        type(main, R.id.etAddress, "Main St");

        pickPhotoFromGallery(main);

        main.findViewById(R.id.fabCommon).performClick();
        TestSupport.idle();

        // Exactly one row is stored for this save.
        List<Customer> all = db().getAllCustomers();
        assertEquals(1, all.size());
        Customer amy = all.get(0);
        // The photo is stored as the new id, an underscore and the name; for id 1 that is
        // "1_Amy.jpg". The gender is stored as the text "Female".
        assertEquals("Amy|1234567890|Main St|Female|" + amy.getCustomerId() + "_Amy.jpg",
                amy.getName() + "|" + amy.getPhone() + "|" + amy.getAddress() + "|" + amy.getGender() + "|" + amy.getPhoto());
        // The picked picture is copied into the images folder under that name, so the file must
        // not be empty.
        assertTrue(new File(imagesDir(), amy.getCustomerId() + "_Amy.jpg").length() > 0);
        Fragment clothList = content(main);
        assertTrue(clothList instanceof ClothListFragment);
        assertEquals(amy.getCustomerId(), clothList.getArguments().getInt("id"));
        // After a new customer is saved, the cloth list opens with the "quick" flag set.
        assertTrue(clothList.getArguments().getBoolean("quick"));

        // back on the form, save again: the stored tempCustId is reused
        main.getSupportFragmentManager().popBackStack();
        TestSupport.idle();
        assertTrue(content(main) instanceof NewCustomerFragment);
        main.findViewById(R.id.fabCommon).performClick();
        TestSupport.idle();
        assertEquals(1, db().getAllCustomers().size());
        assertEquals(amy.getCustomerId(), content(main).getArguments().getInt("id"));
    }

    @Test
    public void newCustomerRefusesNoGenderAnEmptyNameAndANineDigitPhone() throws Exception {
        // Starting MainActivity with the action NEW_CUSTOMER opens the form directly, without the
        // list.
        MainActivity main = TestSupport.start(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("NEW_CUSTOMER"));
        assertTrue(content(main) instanceof NewCustomerFragment);
        View save = main.findViewById(R.id.fabCommon);

        // no default gender in Settings and none chosen
        type(main, R.id.etName, "Bob");
        type(main, R.id.etPhone, "1234567890");
        // Name and phone are valid here, so the only thing refused is the missing gender, reported
        // in a snackbar rather than on a field.
        save.performClick();
        assertEquals(app.getString(R.string.select_gender), snackbarText(main));

        main.findViewById(R.id.rbMale).performClick();
        // With a gender chosen, an empty name is the next thing refused, shown as the name field's
        // error.
        type(main, R.id.etName, "");
        save.performClick();
        assertEquals(app.getString(R.string.enter_name), error(main, R.id.tilName));

        type(main, R.id.etName, "Bob");
        // Nine digits are refused while ten passed above, so the phone must have exactly ten
        // digits; nothing is saved and the form stays open.
        type(main, R.id.etPhone, "123456789");
        save.performClick();
        TestSupport.idle();
        assertEquals(app.getString(R.string.enter_proper_mobile), error(main, R.id.tilPhone));
        assertEquals(0, db().getAllCustomers().size());
        assertTrue(content(main) instanceof NewCustomerFragment);
    }

    @Test
    public void editLoadsTheRecordChecksTheFieldsAndSavesTheChanges() throws Exception {
        // Amy is row 0, so the edit button tapped below is hers.
        long amy = addCustomer("Amy", "1234567890", "");
        addCustomer("zed", "9876543210", "");
        MainActivity main = TestSupport.openCustomers();
        row(main, 0).findViewById(R.id.ibEdit).performClick();
        TestSupport.idle();
        assertTrue(content(main) instanceof EditCustomerFragment);
        assertEquals("Amy", text(main, R.id.etName));
        assertEquals("1234567890", text(main, R.id.etPhone));
        // Male is checked because addCustomer stores the R.string.male text as the gender.
        assertTrue(main.<android.widget.RadioButton>findViewById(R.id.rbMale).isChecked());
        View save = main.findViewById(R.id.fabCommon);

        type(main, R.id.etName, "");
        save.performClick();
        assertEquals(app.getString(R.string.enter_name), error(main, R.id.tilName));
        type(main, R.id.etName, "Amy Lee");
        // The nine-digit phone blocks the save, so the stored name is still "Amy" although the
        // field now reads "Amy Lee".
        type(main, R.id.etPhone, "555123456");
        save.performClick();
        assertEquals(app.getString(R.string.enter_proper_mobile), error(main, R.id.tilPhone));
        assertEquals("Amy", db().getCustomer((int) amy).getName());

        // With ten digits every check passes, and the save writes name, phone, address, gender and
        // the picked photo together.
        type(main, R.id.etPhone, "5551234567");
        type(main, R.id.etAddress, "High St");
        main.findViewById(R.id.rbFemale).performClick();
        pickPhotoFromGallery(main);
        save.performClick();
        TestSupport.idle();

        Customer saved = db().getCustomer((int) amy);
        assertEquals("Amy Lee|5551234567|High St|Female|" + amy + "_Amy.jpg", saved.getName() + "|"
                + saved.getPhone() + "|" + saved.getAddress() + "|" + saved.getGender() + "|" + saved.getPhoto());
        // The picked photo is copied into the images folder, so the file must not be empty.
        assertTrue(new File(imagesDir(), amy + "_Amy.jpg").length() > 0);
        // After the edit is saved, the list returns with the new values, still sorted by name.
        assertTrue(content(main) instanceof app.ui.CustomerListFragment);
        assertEquals(List.of("Amy Lee 5551234567", "zed 9876543210"), rows(main));
    }

    @Test
    public void addButtonPromptIsShownOnlyOnTheFirstRun() throws Exception {
        // On the first run a target prompt points at the add button, and the preference keyed by
        // that button's id, as a string, is set to false.
        MainActivity first = TestSupport.openCustomers();
        assertNotNull(first.getWindow().getDecorView().findViewById(R.id.material_target_prompt_view));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(String.valueOf(R.id.fabCommon), true));
        first.finish();

        // Because that preference is now false, the second opening shows no prompt.
        MainActivity second = TestSupport.openCustomers();
        assertNull(second.getWindow().getDecorView().findViewById(R.id.material_target_prompt_view));
    }

    @Test
    public void withNoCustomersAFoundBackupIsOfferedAndRestored() throws Exception {
        addCustomer("Amy", "1234567890", "");
        addCustomer("zed", "9876543210", "");
        // The helper is closed before its database file is copied into the backup folder as
        // TailorMaster_1.bak; the copy then holds both customers.
        db().close();
        File backups = new File(TestSupport.mediaRoot(), "TailorMaster/Backup");
        backups.mkdirs();
        Files.copy(app.getDatabasePath("TailorMaster").toPath(), new File(backups, "TailorMaster_1.bak").toPath());
        // Emptying the database makes the list start empty, which is when the backup offer
        // appears.
        db().deleteAll();

        MainActivity main = TestSupport.openCustomers();
        // The empty-state view shows, and a snackbar reports the backup it found.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEmpty).getVisibility());
        assertEquals("Backup found.", snackbarText(main));
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestSupport.idle();
        // The snackbar action lists the backup files by name; picking the first restores it.
        assertEquals("TailorMaster_1.bak", TestSupport.latestDialog().getListView().getAdapter().getItem(0));
        TestSupport.pickItem(0);

        // After the restore both customers are back in the database and the list, and
        // FirstBackupCheck is false.
        assertEquals(2, db().getAllCustomers().size());
        assertEquals(List.of("Amy 1234567890", "zed 9876543210"), rows(main));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FirstBackupCheck", true));
    }

    @Test
    public void settingsItemOpensSettings() throws Exception {
        MainActivity main = TestSupport.openCustomers();
        // The settings item starts SettingsActivity.
        main.findViewById(R.id.action_settings).performClick();
        TestSupport.idle();
        Intent next = TestSupport.nextStarted(main);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    private DatabaseHelper db() {
        // Fetched on each call through getInstance, so the tests use the instance the app itself
        // gets.
        return DatabaseHelper.getInstance(app);
    }

    /**
     * Stores a customer with an empty address and the male gender text and returns the new row id;
     * photo is only a file name, resolved against imagesDir().
     */
    private long addCustomer(String name, String phone, String photo) {
        Customer customer = new Customer();
        customer.setName(name);
        customer.setPhone(phone);
        customer.setAddress("");
        customer.setGender(app.getString(R.string.male));
        customer.setPhoto(photo);
        return db().insertCustomer(customer);
    }

    /**
     * Links one cloth, one payment and one measure to the customer through ids narrowed to int for
     * the model setters; returns the cloth id so the Measure rows can be checked by clid.
     */
    private long addClothWithPaymentAndMeasure(long customerId, String photo) {
        ClothRecord cloth = new ClothRecord();
        cloth.setCustomerId((int) customerId);
        cloth.setClothName("Shirt");
        cloth.setPhoto(photo);
        long clothId = db().insertCloth(cloth);
        Payment payment = new Payment();
        payment.setCustomerId((int) customerId);
        payment.setClothId((int) clothId);
        db().insertPayment(payment);
        ClothDetail measure = new ClothDetail();
        measure.setCustomerId((int) customerId);
        measure.setClothId((int) clothId);
        db().insertMeasure(measure);
        return clothId;
    }

    /**
     * Creates the folder on each call, so files can be written into it at any point; mkdirs does
     * nothing when the folder exists.
     */
    private static File imagesDir() {
        File dir = new File(TestSupport.mediaRoot(), "TailorMaster/ClothImages");
        dir.mkdirs();
        return dir;
    }

    /**
     * A blank 40 by 30 bitmap compressed as JPEG at quality 90 gives a non-empty file that can be
     * decoded, which is all the photo views and size checks need.
     */
    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The fragment currently in the main content container, used to tell which screen is shown.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.rvCustomers);
        // Works only for rows the RecyclerView has laid out; for any other position
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** "name phone" of each row shown, top to bottom. */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rvCustomers);
        List<String> rows = new ArrayList<>();
        // Walks the adapter's count, not the child views, so every row must be laid out; the lists
        // here have at most two.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tvCustomerName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvCustomerPhone)).getText());
        }
        return rows;
    }

    /** Taps the toolbar's search item. */
    private static SearchView openSearch(MainActivity main) {
        View item = main.findViewById(R.id.action_search);
        // The view found under the search item's id may be the SearchView itself, whose inner
        // search button must be tapped, or a plain menu item view that opens it when clicked.
        if (item instanceof SearchView) {
            item.findViewById(R.id.search_button).performClick();
        } else {
            item.performClick();
        }
        TestSupport.idle();
        // The SearchView is taken from the menu item's action view, whichever view was clicked.
        return (SearchView) TestSupport.menuItem(main, R.id.action_search).getActionView();
    }

    /** The photo view, "gallery" in the chooser, and the picker's answer: a picture it can open. */
    private void pickPhotoFromGallery(MainActivity main) throws Exception {
        // The photo view opens a chooser whose second entry (index 1) is the gallery.
        main.findViewById(R.id.ivClothPhoto).performClick();
        TestSupport.idle();
        TestSupport.pickItem(1);
        Intent pick = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by a real JPEG through the shadow content resolver, so the app
        // can read the picture it receives.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
        // The gallery's answer is RESULT_OK with the URI as data, delivered to the pick intent the
        // app started.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.idle();
    }

    private static void assertNoCall(Activity activity) {
        // Drains every intent started so far, until nextStarted returns null, and fails if any of
        // them is a call.
        for (Intent next = TestSupport.nextStarted(activity); next != null; next = TestSupport.nextStarted(activity)) {
            assertFalse(Intent.ACTION_CALL.equals(next.getAction()));
        }
    }

    private static String snackbarText(Activity activity) {
        // Idles first so a snackbar posted by the last action is on screen; returns null when none
        // is shown.
        TestSupport.idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // Returns null when the field has no error set.
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void cameraCancelKeepsThePhotoAndOnlyTheCaptureLeavesPictures() throws Exception {
        // A file from another app is placed in Pictures so the test can check that only the
        // capture's own file is removed from there.
        File pictures = TestSupport.pictures();
        File others = new File(pictures, "JPEG_of_another_app.jpg");
        writeJpeg(others);
        writeJpeg(new File(imagesDir(), "1_Amy.jpg"));
        // Amy is stored with an existing photo so her edit form opens showing a picture.
        addCustomer("Amy", "1234567890", "1_Amy.jpg");
        MainActivity main = TestSupport.openCustomers();
        main.findViewById(R.id.fabCommon).performClick();
        TestSupport.idle();
        Drawable shown = camera(main, pictures, Activity.RESULT_OK);
        // After an accepted capture, Pictures holds only the other app's file again.
        assertArrayEquals(new File[]{others}, pictures.listFiles());
        // Cancelling the camera keeps the same drawable instance in the photo view, so the earlier
        // picture is not replaced.
        assertSame(shown, camera(main, pictures, Activity.RESULT_CANCELED));

        main.getSupportFragmentManager().popBackStack();
        TestSupport.idle();
        // Cancelling on the edit form must keep Amy's loaded photo and must also leave no file in
        // Pictures.
        row(main, 0).findViewById(R.id.ibEdit).performClick();
        TestSupport.idle();
        shown = main.<ImageView>findViewById(R.id.ivClothPhoto).getDrawable();
        assertSame(shown, camera(main, pictures, Activity.RESULT_CANCELED));
        assertArrayEquals(new File[]{others}, pictures.listFiles());
    }

    /** The photo view, "camera" in the chooser, and the camera's answer (ok: a picture written); returns what the view shows. */
    private static Drawable camera(MainActivity main, File pictures, int result) throws Exception {
        main.findViewById(R.id.ivClothPhoto).performClick();
        TestSupport.idle();
        // The first chooser entry (index 0) is the camera.
        TestSupport.pickItem(0);
        Intent capture = TestSupport.nextStarted(main);
        // On RESULT_OK, every file in Pictures whose name lacks "other" gets a JPEG written into
        // it, as the camera would fill the file the app set up; on cancel the filter matches
        // nothing and nothing is written.
        for (File shot : pictures.listFiles((dir, name) -> result == Activity.RESULT_OK && !name.contains("other"))) {
            writeJpeg(shot);
        }
        // The camera result carries no data intent, so the app must work from the file it
        // prepared.
        shadowOf(main).receiveResult(capture, result, null);
        TestSupport.idle();
        // Returns the photo view's drawable so callers can compare instances.
        return main.<ImageView>findViewById(R.id.ivClothPhoto).getDrawable();
    }

    @Test
    public void aBackupFolderThatCannotBeListedOffersNoRestoreAndClosingASearchShowsAllAgain() throws Exception {
        File backups = new File(TestSupport.mediaRoot(), "TailorMaster/Backup");
        backups.getParentFile().mkdirs();
        // With Backup being a plain file, the app finds no backups and shows no restore snackbar.
        backups.createNewFile(); // there but lists as null, as without the read permission
        MainActivity main = TestSupport.openCustomers();
        assertNull(snackbarText(main));
        addCustomer("zed", "9876543210", "");
        addCustomer("Amy", "1234567890", "");
        // The customers are added after the screen opened, so the refresh is what brings them into
        // the list.
        TestSupport.pullToRefresh(main.findViewById(R.id.srlCustomers));
        openSearch(main).setQuery("zed", true);
        TestSupport.idle();
        TestSupport.pressBack(main);
        TestSupport.pressBack(main);
        // After the search for "zed" is closed with two back presses, both rows are listed again.
        assertEquals(2, rows(main).size());
    }
}
