/*
 * Robolectric tests that walk the cloth-order screens of MainActivity, starting from the
 * dashboard's customer list, and check both the views and what DatabaseHelper stored. setUp calls
 * TestSupport.freshApp and grantStorage before each test. Each test then seeds customers and
 * cloths straight through DatabaseHelper with customer() and cloth(), opens the customer's cloth
 * list with openClothList, and drives the fragments by clicks, typing and picker results.
 * current(), tab() and row() run pending main-looper work before they look anything up, so each
 * assertion sees the screen after the last action. The field main is set by openClothList, which
 * must run before view(), click() or the fragment lookups.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseHelper;
import app.model.ClothDetail;
import app.model.ClothRecord;
import app.model.Customer;
import app.model.Payment;
import app.ui.AddClothFragment;
import app.ui.BmiFragment;
import app.ui.ClothDetailFragment;
import app.ui.ClothListFragment;
import app.ui.ClothPhotoFragment;
import app.ui.CustomerListFragment;
import app.ui.EditClothFragment;
import app.ui.HomeFragment;
import app.ui.MeasureListFragment;
import in.solvenor.tailormaster.activities.MainActivity;

/** Cloth orders: each job run from the dashboard's Customers tile. */
@RunWith(RobolectricTestRunner.class)
public class ClothsTest {
    /**
     * Fetched in setUp after the app is reset; tests use it both to seed rows and to read back
     * what the screens stored.
     */
    private DatabaseHelper db;
    /**
     * Set by openClothList; view, click, current and the other screen helpers all go through it,
     * so they depend on that call coming first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.grantStorage();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    // ---- input made through DatabaseHelper (the jobs below only read it) ----

    private int customer(String name, String gender) {
        Customer c = new Customer();
        c.setName(name);
        c.setPhone("9876543210");
        c.setAddress("Street 1");
        c.setGender(gender);
        c.setPhoto("");
        // insertCustomer returns a long id; it is narrowed to int, the id type the helpers and
        // lookups here take.
        return (int) db.insertCustomer(c);
    }

    /**
     * Seeds one cloth with price 450, fixed order and delivery dates and the given status and
     * photo. It also stores a detail row with pocket, sleeve, collar and other notes, a measure
     * list sized by the customer's gender and a BMI of 22.5, then returns the new cloth id.
     */
    private int cloth(int cid, String name, String bill, String status, String photo) {
        ClothRecord r = new ClothRecord();
        r.setCustomerId(cid);
        r.setClothName(name);
        r.setBill(bill);
        r.setPrice("450");
        r.setWorkStatus(status);
        r.setPhoto(photo);
        r.setOrderDate("01/02/2025");
        r.setDeliveryDate("10/02/2025");
        int clid = (int) db.insertCloth(r);
        ClothDetail d = new ClothDetail();
        d.setCustomerId(cid);
        d.setClothId(clid);
        d.setTotalPocket("2");
        d.setPocketNotes("flap");
        d.setSleeveType("Half Sleeve");
        d.setSleeveNotes("short");
        d.setCollarNotes("band");
        d.setOtherNotes("slim");
        db.insertMeasure(d);
        // the stored list holds one value per item of the gender's measure list (24 men, 21 women)
        StringBuilder measures = new StringBuilder("40,32");
        // The loop appends zeros after the two leading values: 2 + 22 for Male and 2 + 19 for any
        // other stored gender. The gender is read back from the stored customer and must equal
        // Male exactly.
        for (int i = db.getCustomer(cid).getGender().equals("Male") ? 22 : 19; i > 0; i--) {
            measures.append(",0");
        }
        d.setMeasures(measures.toString());
        // Measures and BMI go through their own update calls after insertMeasure; the tests read
        // them back with getMeasureByClothId.
        db.updateMeasures(d);
        d.setBmi("22.5");
        db.updateBmi(d);
        return clid;
    }

    // ---- the app's screens ----

    /** Starts the permission library's screen wherever the app asked for it. */
    private void dexter(Activity a) {
        // Drains every intent the activity started, not only the permission one, so a later
        // nextStarted call sees only intents started after this; a permission screen is built for
        // each match.
        for (Intent i = TestSupport.nextStarted(a); i != null; i = TestSupport.nextStarted(a)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                Robolectric.buildActivity(DexterActivity.class, i).setup();
            }
        }
        // Runs whatever the permission screens queued on the main looper before the caller
        // continues.
        TestSupport.idle();
    }

    /** Dashboard, Customers tile, MainActivity, the customer's row: the customer's cloth list. */
    private void openClothList(String name) {
        // Only rows already laid out are searched, so the customer must be among the first visible
        // rows; every row with that name is clicked.
        main = TestSupport.openCustomers();
        RecyclerView customers = main.findViewById(R.id.rvCustomers);
        for (int p = 0; p < customers.getChildCount(); p++) {
            if (text(customers.getChildAt(p), R.id.tvCustomerName).equals(name)) {
                customers.getChildAt(p).findViewById(R.id.llCustomerContent).performClick();
            }
        }
        // Checked through current(), which idles first so that the click's fragment transaction
        // has been committed.
        assertTrue(current() instanceof ClothListFragment);
    }

    private Fragment current() {
        TestSupport.idle();
        // content_main holds the top-level screen; the cloth tabs sit one level down in subContent
        // and are read through tab().
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private Fragment tab() {
        TestSupport.idle();
        // Works only while current() is the host with a subContent child; otherwise the lookup
        // fails and so do the instanceof checks.
        return current().getChildFragmentManager().findFragmentById(R.id.subContent);
    }

    private <T extends View> T view(int id) {
        // Searches the whole activity, so an id present in several shown fragments resolves to the
        // first match found.
        return main.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        TestSupport.idle();
    }

    /**
     * Sets the text without idling; the click or check that follows idles when it needs to.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private CharSequence error(int layoutId) {
        // Returns null when the layout shows no error, as checked for the filled name field.
        return ((TextInputLayout) view(layoutId)).getError();
    }

    private View row(int position) {
        TestSupport.idle();
        // Indexes attached child views, not adapter positions, so the index matches the data order
        // only while the list is scrolled to the top.
        return ((RecyclerView) view(R.id.rvCloths)).getChildAt(position);
    }

    private int rows() {
        // Counts adapter items, including rows that are not laid out.
        return ((RecyclerView) view(R.id.rvCloths)).getAdapter().getItemCount();
    }

    /** What the status bar (the StateProgressBar stand-in) was told to draw. */
    private static Object bar(View row, String what) throws Exception {
        // Reads a private field by name from whatever view sits at spbStatus; if that field is
        // renamed, getDeclaredField throws NoSuchFieldException and the test fails.
        Object bar = row.findViewById(R.id.spbStatus);
        Field f = bar.getClass().getDeclaredField(what);
        f.setAccessible(true);
        return f.get(bar);
    }

    private int color(int id) {
        // Resolves a colour resource to the int the bar fields hold, so the two can be compared
        // with assertEquals.
        return main.getColor(id);
    }

    private static File image(String name) {
        // Cloth photos are looked for under TailorMaster/ClothImages in the test media root.
        return new File(TestSupport.mediaRoot(), "TailorMaster/ClothImages/" + name);
    }

    /** The image picker dialog the app opened: item 0 camera, item 1 gallery. */
    private Intent choose(int item) {
        // The permission screen comes before the chooser, so it is run first. pickItem then
        // answers the chooser, and the next intent started for a result is the camera or gallery
        // request.
        dexter(main);
        TestSupport.pickItem(item);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static byte[] png() {
        // A small bitmap filled with one colour and compressed to PNG gives non-empty image bytes,
        // used both for camera files and for gallery streams.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Picks a small PNG from the gallery and hands it back as the picker would. */
    private void pickFromGallery() {
        Intent pick = choose(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/77");
        // The content URI is served from these PNG bytes, so the app reads a real image when it
        // opens the picked URI.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        // The result carries the URI as its data, as a gallery pick does.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        TestSupport.idle();
    }

    /** Taps this view, picks the camera and hands back its result; a shot first fills the empty file. */
    private void shoot(int id, int result) throws Exception {
        TestSupport.idle();
        click(id);
        Intent capture = choose(0);
        // Only the empty file the app named for the capture is filled, and only for RESULT_OK.
        // Files that already hold content are left alone, and nothing is written on a cancel.
        for (File f : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()) {
            if (f.length() == 0 && result == Activity.RESULT_OK) {
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(png());
                }
            }
        }
        // The camera result is handed back with no data intent, so only the file written above
        // carries the picture.
        shadowOf(main).receiveResult(capture, result, null);
        TestSupport.idle();
    }

    // ---- 1. cloth list ----

    @Test
    public void clothListShowsRowsRefreshesScrollsOnSearchAndBackClosesSearchThenPops() throws Exception {
        // Covers the empty state, eight cloths seeded behind the open list that show up only after
        // pull-to-refresh, first-row texts and bar state, search scrolling the list back to the
        // top, and three back presses.
        int cid = customer("Sita", "Female");
        openClothList("Sita");
        assertEquals(View.VISIBLE, view(R.id.llEmpty).getVisibility());
        assertEquals(0, rows());

        // Only the first cloth is Delivered and the other seven are Pending, so row 0 and row 1
        // show the two ends of the bar.
        for (int k = 1; k <= 8; k++) {
            cloth(cid, "Dress" + k, "B" + k, k == 1 ? "Delivered" : "Pending", "");
        }
        SwipeRefreshLayout refresh = view(R.id.srlCloth);
        TestSupport.pullToRefresh(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.INVISIBLE, view(R.id.llEmpty).getVisibility());
        assertEquals(8, rows());
        View first = row(0);
        assertEquals("Dress1", text(first, R.id.tvClothName));
        assertEquals("B1", text(first, R.id.tvClothBill));
        // The price is shown as the stored 450 behind a currency sign.
        assertEquals("\u20B9450", text(first, R.id.tvPrice));
        assertEquals("01/02/2025", text(first, R.id.tvOrderDate));
        assertEquals("10/02/2025", text(first, R.id.tvDeliveryDate));
        // Worked case: Delivered draws state 4 with every state completed in green, while Pending
        // in row 1 draws state 1 with a red number.
        assertEquals(4, bar(first, "currentStateNumber"));
        assertEquals(true, bar(first, "allStatesCompleted"));
        assertEquals(color(R.color.colorgreen), bar(first, "currentStateDescriptionColor"));
        assertEquals(color(R.color.colorgreenTransparent), bar(first, "foregroundColor"));
        assertEquals(1, bar(row(1), "currentStateNumber"));
        assertEquals(color(R.color.colorred), bar(row(1), "stateNumberForegroundColor"));

        RecyclerView list = view(R.id.rvCloths);
        // Scrolling to the last of eight rows moves the first visible row off 0, so finding it at
        // 0 again later shows that the search scrolled the list back.
        list.scrollToPosition(7);
        TestSupport.idle();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        MenuItem search = TestSupport.menuItem(main, R.id.action_search);
        assertTrue(search.isVisible());
        SearchView searchView = (SearchView) search.getActionView();
        searchView.findViewById(R.id.search_button).performClick();
        searchView.setQuery("Dress", true);
        // Advances the main looper through three seconds of posted time, so work the search posts
        // with a delay has run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, layout.findFirstVisibleItemPosition());

        TestSupport.pressBack(main); // hides the keyboard: the text field lets go of the focus
        // The second back closes the expanded search but stays on the cloth list; only the third
        // leaves it.
        TestSupport.pressBack(main);
        assertTrue(searchView.isIconified());
        assertTrue(current() instanceof ClothListFragment);
        TestSupport.pressBack(main);
        assertTrue(current() instanceof CustomerListFragment);
    }

    // ---- 2. status ----

    @Test
    public void statusDialogSavesEachChoiceAndRedrawsTheBarAndOngoingBecomesTailoring() throws Exception {
        int cid = customer("Ravi", "Male");
        int clid = cloth(cid, "Shirt", "B12", "Ongoing", "");
        openClothList("Ravi");
        View row = row(0);
        // The cloth was stored as Ongoing, yet by the time the list is shown the record reads
        // Tailoring, and the bar draws state 2.
        assertEquals("Tailoring", db.getCloth(clid).getWorkStatus());
        assertEquals(2, bar(row, "currentStateNumber"));
        assertEquals(color(R.color.colororangeTransparent), bar(row, "foregroundColor"));

        // The dialog opens with the stored status already checked. Radio buttons 2, 3 and 4 stand
        // for Tailoring, Completed and Delivered, which are bar states 2, 3 and 4.
        row.findViewById(R.id.cloth_item_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton2)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radioButton3)).performClick();
        // Each pick is saved at once and the row view held from before is redrawn, while the
        // dialog stays open for the next pick.
        assertEquals("Completed", db.getCloth(clid).getWorkStatus());
        assertEquals(3, bar(row, "currentStateNumber"));
        assertEquals(color(R.color.colormethi), bar(row, "currentStateDescriptionColor"));
        ((RadioButton) dialog.findViewById(R.id.radioButton4)).performClick();
        assertEquals("Delivered", db.getCloth(clid).getWorkStatus());
        assertEquals(4, bar(row, "currentStateNumber"));
        assertEquals(true, bar(row, "allStatesCompleted"));
        assertTrue(dialog.isShowing());
    }

    // ---- 3. add cloth ----

    @Test
    public void addClothRefusesEmptyFieldsThenSavesClothPhotoAndBlankMeasureAndReusesTempClothId() throws Exception {
        int cid = customer("Ravi", "Male");
        openClothList("Ravi");
        click(R.id.fabCommon);
        assertTrue(current() instanceof AddClothFragment);
        type(R.id.etClothName, "Shirt");
        // Saving with only the name filled stores nothing and marks each of the four empty fields,
        // while the filled name field shows no error.
        click(R.id.fabCommon);
        assertEquals(0, db.getClothsByCustomerId(cid).size());
        assertNull(error(R.id.tilClothName));
        assertEquals(main.getString(R.string.enter_bill_number), error(R.id.tilBillNumber).toString());
        assertEquals(main.getString(R.string.enter_price), error(R.id.tilClothPrice).toString());
        assertEquals(main.getString(R.string.enter_order_date), error(R.id.tilOrderDate).toString());
        assertEquals(main.getString(R.string.enter_delivery_date), error(R.id.tilDeliveryDate).toString());

        type(R.id.etClothBill, "B12");
        type(R.id.etClothPrice, "450");
        // pickDate takes a zero-based month: 2025, 1, 1 is shown as 01/02/2025, with the day
        // first, then the month, then the year.
        TestSupport.pickDate(main, R.id.etOrderDate, 2025, 1, 1);
        TestSupport.pickDate(main, R.id.etDeliveryDate, 2025, 1, 10);
        assertEquals("01/02/2025", ((EditText) view(R.id.etOrderDate)).getText().toString());
        ((Spinner) view(R.id.spStatus)).setSelection(2);
        // The photo comes from the gallery and is saved under customer id, cloth id and bill; for
        // example, customer 1, cloth 1 and bill B12 give 1_1_B12.jpg.
        click(R.id.ivClothPhoto);
        pickFromGallery();
        click(R.id.fabCommon);

        assertTrue(current() instanceof MeasureListFragment);
        assertEquals(1, db.getClothsByCustomerId(cid).size());
        ClothRecord saved = db.getClothsByCustomerId(cid).get(0);
        String photo = cid + "_" + saved.getClothId() + "_B12.jpg";
        assertEquals("Shirt", saved.getClothName());
        assertEquals("450", saved.getPrice());
        assertEquals("10/02/2025", saved.getDeliveryDate());
        // Spinner position 2, selected above, is stored as Tailoring.
        assertEquals("Tailoring", saved.getWorkStatus());
        assertEquals(photo, saved.getPhoto());
        assertTrue(image(photo).length() > 0);
        // Saving also creates the cloth's measure row for the customer, with empty measures, BMI
        // and notes.
        ClothDetail measure = db.getMeasureByClothId(saved.getClothId());
        assertEquals(cid, measure.getCustomerId());
        assertEquals("", measure.getMeasures());
        assertEquals("", measure.getBmi());
        assertEquals("", measure.getCollarNotes());

        main.onBackPressed();
        // Going back shows the filled add screen again; saving once more still leaves one cloth,
        // so no second record is inserted for the same screen.
        assertTrue(current() instanceof AddClothFragment);
        click(R.id.fabCommon);
        assertTrue(current() instanceof MeasureListFragment);
        assertEquals(1, db.getClothsByCustomerId(cid).size());

        // back to the cloth list, then a second new cloth from its add button is stored too
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(current() instanceof ClothListFragment);
        // A fresh add screen opened from the list stores a second cloth, which is listed after the
        // first.
        click(R.id.fabCommon);
        type(R.id.etClothName, "Lehenga");
        type(R.id.etClothBill, "B13");
        type(R.id.etClothPrice, "900");
        TestSupport.pickDate(main, R.id.etOrderDate, 2025, 1, 2);
        TestSupport.pickDate(main, R.id.etDeliveryDate, 2025, 1, 12);
        ((Spinner) view(R.id.spStatus)).setSelection(1);
        click(R.id.fabCommon);
        assertTrue(current() instanceof MeasureListFragment);
        assertEquals(2, db.getClothsByCustomerId(cid).size());
        assertEquals("Lehenga", db.getClothsByCustomerId(cid).get(1).getClothName());
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(current() instanceof ClothListFragment);
        assertEquals(2, rows());
    }

    // ---- 4. edit cloth ----

    @Test
    public void editClothLoadsRefusesAnEmptyPriceUpdatesAndGoesBack() throws Exception {
        int cid = customer("Sita", "Female");
        int clid = cloth(cid, "Blouse", "B7", "Pending", "");
        openClothList("Sita");
        // The edit screen loads name, bill and status from the stored cloth.
        row(0).findViewById(R.id.ibEdit).performClick();
        assertTrue(current() instanceof EditClothFragment);
        assertEquals("Blouse", ((EditText) view(R.id.etClothName)).getText().toString());
        assertEquals("B7", ((EditText) view(R.id.etClothBill)).getText().toString());
        assertEquals("Pending", ((Spinner) view(R.id.spStatus)).getSelectedItem().toString());

        // An empty price is refused with its error, and the stored price stays 450.
        type(R.id.etClothPrice, "");
        click(R.id.fabCommon);
        assertEquals(main.getString(R.string.enter_price), error(R.id.tilClothPrice).toString());
        assertEquals("450", db.getCloth(clid).getPrice());

        type(R.id.etClothPrice, "600");
        type(R.id.etClothName, "Lehenga");
        ((Spinner) view(R.id.spStatus)).setSelection(3);
        // Idles so that the spinner's new selection is delivered before the save reads it;
        // position 3 is saved as Completed.
        TestSupport.idle();
        click(R.id.fabCommon);
        assertTrue(current() instanceof ClothListFragment);
        ClothRecord edited = db.getCloth(clid);
        assertEquals("Lehenga", edited.getClothName());
        assertEquals("600", edited.getPrice());
        assertEquals("Completed", edited.getWorkStatus());
        // The update keeps the cloth with its customer, and the list shows the new name on return.
        assertEquals(cid, edited.getCustomerId());
        assertEquals("Lehenga", text(row(0), R.id.tvClothName));
    }

    // ---- 5. copy ----

    @Test
    public void copyDuplicatesTheClothWithItsMeasureAndTheListReloads() throws Exception {
        int cid = customer("Ravi", "Male");
        // The original has a photo name, so the empty photo on the copy shows that the photo is
        // not carried over.
        int clid = cloth(cid, "Shirt", "B12", "Completed", cid + "_1_B12.jpg");
        openClothList("Ravi");
        row(0).findViewById(R.id.ibCopy).performClick();
        TestSupport.idle();
        // The copy appears as a second row without a manual refresh.
        assertEquals(2, rows());
        ClothRecord copy = db.getClothsByCustomerId(cid).get(1);
        assertTrue(copy.getClothId() != clid);
        assertEquals("Shirt", copy.getClothName());
        assertEquals("Completed", copy.getWorkStatus());
        assertEquals("", copy.getPhoto());
        // The copy gets its own measure row, holding the original's measures, BMI and notes.
        ClothDetail measure = db.getMeasureByClothId(copy.getClothId());
        assertEquals(cid, measure.getCustomerId());
        assertEquals(db.getMeasureByClothId(clid).getMeasures(), measure.getMeasures());
        assertEquals("22.5", measure.getBmi());
        assertEquals("band", measure.getCollarNotes());
        assertEquals("Shirt", text(row(1), R.id.tvClothName));
    }

    // ---- 6. delete ----

    @Test
    public void deleteAsksThenRemovesImagePaymentsMeasureAndCloth() throws Exception {
        int cid = customer("Ravi", "Male");
        int kept = cloth(cid, "Pant", "B1", "Pending", "");
        // The photo name is stored on the record and an empty file of that name is created, so its
        // removal can be checked; the payment is tied to this cloth only.
        int clid = cloth(cid, "Shirt", "B12", "Pending", cid + "_2_B12.jpg");
        File photo = image(cid + "_2_B12.jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close();
        Payment payment = new Payment();
        payment.setCustomerId(cid);
        payment.setClothId(clid);
        payment.setAddAmount("100");
        db.insertPayment(payment);
        openClothList("Ravi");

        row(1).findViewById(R.id.ibDelete).performClick();
        AlertDialog confirm = TestSupport.latestDialog();
        assertTrue(confirm.isShowing());
        // Nothing is removed until the positive button is pressed.
        assertEquals(2, db.getClothsByCustomerId(cid).size());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, rows());
        assertEquals("Pant", text(row(0), R.id.tvClothName));
        // Confirming removes the image file, the cloth, its measure and its payments, and leaves
        // the other cloth in place.
        assertFalse(photo.exists());
        assertFalse(db.existsRecord("Cloth", "clid", String.valueOf(clid)));
        assertTrue(db.hasNoMeasure(clid));
        assertEquals(0, db.getPaymentList(clid).size());
        assertTrue(db.existsRecord("Cloth", "clid", String.valueOf(kept)));
    }

    // ---- 7. cloth tabs ----

    @Test
    public void clothTabsShowEachScreenAndTheFloatingButtonSavesTheCurrentTab() throws Exception {
        int cid = customer("Sita", "Female");
        int clid = cloth(cid, "Blouse", "B7", "Pending", "");
        openClothList("Sita");
        // Opening a row's item shows the tabbed host on its detail tab; the activity's button is
        // hidden, and the host's floatingActionButton saves whichever tab is shown.
        row(0).findViewById(R.id.cloth_item_list).performClick();
        assertTrue(current() instanceof HomeFragment);
        assertTrue(tab() instanceof ClothDetailFragment);
        assertFalse(view(R.id.fabCommon).isShown());

        type(R.id.etOtherNotes, "loose fit");
        click(R.id.floatingActionButton);
        assertEquals("loose fit", db.getMeasureByClothId(clid).getOtherNotes());
        // After a save, the same tab stays shown.
        assertTrue(tab() instanceof ClothDetailFragment);

        BottomNavigationView nav = view(R.id.bottomNavigationMenu);
        nav.setSelectedItemId(R.id.action_measure);
        assertTrue(tab() instanceof MeasureListFragment);
        RecyclerView measures = view(R.id.rvMeasureList);
        // The first field of the first measure row holds 40, the first value cloth() stored;
        // changing it to 42 makes the saved list start with 42,32.
        assertEquals("40", firstEdit(measures.getChildAt(0)).getText().toString());
        firstEdit(measures.getChildAt(0)).setText("42");
        click(R.id.floatingActionButton);
        assertTrue(db.getMeasureByClothId(clid).getMeasures().startsWith("42,32,"));
        assertTrue(tab() instanceof MeasureListFragment);

        nav.setSelectedItemId(R.id.action_photo);
        assertTrue(tab() instanceof ClothPhotoFragment);
        click(R.id.floatingActionButton);
        // On the photo tab the button leads through the permission screen to the image chooser,
        // which is closed without a pick.
        dexter(main);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();

        nav.setSelectedItemId(R.id.action_bmi);
        assertTrue(tab() instanceof BmiFragment);
        // The BMI tab has no save button; its picks are stored as they are made.
        assertEquals(View.GONE, view(R.id.floatingActionButton).getVisibility());

        // A single back leaves the whole tabbed host and shows the cloth list, with the activity's
        // button shown again.
        main.onBackPressed();
        assertTrue(current() instanceof ClothListFragment);
        assertTrue(view(R.id.fabCommon).isShown());
    }

    /**
     * Depth-first search for the first EditText at or under the view; returns null when there is
     * none.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    // ---- 8. detail ----

    @Test
    public void detailLoadsAndSavesNotesWithPocketAndCollarForMenOnly() throws Exception {
        int ravi = customer("Ravi", "Male");
        int clid = cloth(ravi, "Shirt", "B12", "Pending", "");
        int sita = customer("Sita", "Female");
        cloth(sita, "Blouse", "B7", "Pending", "");
        openClothList("Ravi");
        row(0).findViewById(R.id.cloth_item_list).performClick();
        assertTrue(tab() instanceof ClothDetailFragment);
        // For a Male customer the pocket card is shown and the neck label reads Collar, and the
        // fields hold what cloth() stored.
        assertEquals(View.VISIBLE, view(R.id.cvPocket).getVisibility());
        assertEquals("Collar", ((TextView) view(R.id.tvNeck)).getText().toString());
        assertEquals("2", ((EditText) view(R.id.etTotalPocket)).getText().toString());
        assertEquals("flap", ((EditText) view(R.id.etPocketNotes)).getText().toString());
        assertEquals("band", ((EditText) view(R.id.etCollarNotes)).getText().toString());
        assertTrue(((RadioButton) view(R.id.rbHalfSleeve)).isChecked());

        type(R.id.etTotalPocket, "3");
        type(R.id.etSleeveNotes, "cuffed");
        view(R.id.rbFullSleeve).performClick();
        // Saving writes the changed pocket count, sleeve notes and sleeve type, keeps the
        // untouched other notes, and leaves the measures as cloth() stored them.
        click(R.id.floatingActionButton);
        ClothDetail saved = db.getMeasureByClothId(clid);
        assertEquals("3", saved.getTotalPocket());
        assertEquals("cuffed", saved.getSleeveNotes());
        assertEquals("Full Sleeve", saved.getSleeveType());
        assertEquals("slim", saved.getOtherNotes());
        assertTrue(saved.getMeasures().startsWith("40,32,0,"));

        main.onBackPressed();
        // The first back leaves the tabs for the cloth list; the second goes to the customer list.
        main.onBackPressed();
        assertTrue(current() instanceof CustomerListFragment);
        RecyclerView customers = view(R.id.rvCustomers);
        for (int p = 0; p < customers.getChildCount(); p++) {
            if (text(customers.getChildAt(p), R.id.tvCustomerName).equals("Sita")) {
                customers.getChildAt(p).findViewById(R.id.llCustomerContent).performClick();
            }
        }
        row(0).findViewById(R.id.cloth_item_list).performClick();
        assertTrue(tab() instanceof ClothDetailFragment);
        // For the Female customer the pocket card is gone and the label reads Neck.
        assertEquals(View.GONE, view(R.id.cvPocket).getVisibility());
        assertEquals("Neck", ((TextView) view(R.id.tvNeck)).getText().toString());
    }

    // ---- 11. photo ----

    @Test
    public void photoTabSavesCameraAndGalleryPicksUnderTheClothsImageName() throws Exception {
        int cid = customer("Ravi", "Male");
        int clid = cloth(cid, "Shirt", "B12", "Pending", "");
        // The photo tab names the file from customer id, cloth name and cloth id; for example,
        // customer 1 and cloth 1 named Shirt give 1_Shirt_1.jpg, unlike the add screen's name
        // built from the bill.
        String name = cid + "_Shirt_" + clid + ".jpg";
        openClothList("Ravi");
        row(0).findViewById(R.id.cloth_item_list).performClick();
        TestSupport.idle();
        ((BottomNavigationView) view(R.id.bottomNavigationMenu)).setSelectedItemId(R.id.action_photo);
        assertTrue(tab() instanceof ClothPhotoFragment);

        // camera: the capture is written to the file the app named, then handed back
        File pictures = TestSupport.pictures();
        click(R.id.floatingActionButton);
        Intent capture = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // By the time the camera intent starts, the app has created exactly one file in Pictures
        // for the capture.
        File[] shots = pictures.listFiles();
        assertEquals(1, shots.length);
        try (FileOutputStream out = new FileOutputStream(shots[0])) {
            out.write(png());
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals(name, db.getCloth(clid).getPhoto());
        assertTrue(image(name).length() > 0);
        // After a successful capture the picture is stored under the cloth's name, and the
        // Pictures folder is left empty.
        assertEquals(0, pictures.list().length);

        // gallery
        image(name).delete();
        click(R.id.floatingActionButton);
        pickFromGallery();
        assertEquals(name, db.getCloth(clid).getPhoto());
        assertTrue(image(name).length() > 0);
        // Picking a photo does not change the work status.
        assertEquals("Pending", db.getCloth(clid).getWorkStatus());
    }

    @Test
    public void aCancelledCameraKeepsEachScreensPhotoAndAShotRemovesOnlyItsOwnFile() throws Exception {
        int cid = customer("Ravi", "Male");
        int clid = cloth(cid, "Shirt", "B12", "Pending", "");
        String name = cid + "_Shirt_" + clid + ".jpg";
        // A file with content that the app did not create sits in Pictures; shoot() never writes
        // to it because it is not empty, and the checks show that no shot removes it.
        File other = new File(TestSupport.pictures(), "JPEG_20250101_holiday.jpg");
        try (FileOutputStream out = new FileOutputStream(other)) {
            out.write(png());
        }
        openClothList("Ravi");
        click(R.id.fabCommon);
        // A shot on the add screen, which is then left without saving.
        shoot(R.id.ivClothPhoto, Activity.RESULT_OK);
        assertTrue(other.exists());
        main.onBackPressed();

        row(0).findViewById(R.id.cloth_item_list).performClick();
        TestSupport.idle();
        ((BottomNavigationView) view(R.id.bottomNavigationMenu)).setSelectedItemId(R.id.action_photo);
        shoot(R.id.floatingActionButton, Activity.RESULT_OK);
        assertTrue(other.exists());
        long size = image(name).length();
        // Cancelled shots on the photo tab and on the detail tab leave the stored name and the
        // file size unchanged.
        shoot(R.id.floatingActionButton, Activity.RESULT_CANCELED);
        ((BottomNavigationView) view(R.id.bottomNavigationMenu)).setSelectedItemId(R.id.action_detail);
        shoot(R.id.ivClothPhoto, Activity.RESULT_CANCELED);
        assertEquals(name, db.getCloth(clid).getPhoto());
        assertEquals(size, image(name).length());
        // Only the file placed above remains in Pictures, so every capture file made so far is
        // gone, whether cancelled or not.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);

        main.onBackPressed();
        row(0).findViewById(R.id.ibEdit).performClick();
        // A shot, a cancel and a save on the edit screen still leave the photo tab's image at the
        // same size.
        shoot(R.id.ivClothPhoto, Activity.RESULT_OK);
        assertTrue(other.exists());
        shoot(R.id.ivClothPhoto, Activity.RESULT_CANCELED);
        click(R.id.fabCommon);
        assertEquals(size, image(name).length());
    }

    @Test
    public void aShotReachingTheEditScreenRestoredBeforeItsLayoutDoesNotCrash() throws Exception {
        // The camera is requested from the edit screen, and the activity is then saved and rebuilt
        // from that state before the result arrives.
        cloth(customer("Sita", "Female"), "Blouse", "B7", "Pending", "");
        TestSupport.pictures();
        openClothList("Sita");
        row(0).findViewById(R.id.ibEdit).performClick();
        TestSupport.idle();
        click(R.id.ivClothPhoto);
        dexter(main);
        TestSupport.pickItem(0);
        int request = shadowOf(main).getNextStartedActivityForResult().requestCode;
        // the activity is recreated while the camera is open, e.g. on turning the phone
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        // The result goes to the new activity's registry under the old request code. The test
        // passes when this does not throw, and the rebuilt activity shows the customer list.
        main.getActivityResultRegistry().dispatchResult(request, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertTrue(current() instanceof CustomerListFragment);
    }

    // ---- 12. BMI ----

    @Test
    public void bmiShowsTheGendersShapesWithTheStoredOneCheckedAndSavesEachPick() throws Exception {
        int cid = customer("Sita", "Female");
        int clid = cloth(cid, "Blouse", "B7", "Pending", "");
        openClothList("Sita");
        row(0).findViewById(R.id.cloth_item_list).performClick();
        TestSupport.idle();
        ((BottomNavigationView) view(R.id.bottomNavigationMenu)).setSelectedItemId(R.id.action_bmi);
        assertTrue(tab() instanceof BmiFragment);
        // The seven shape buttons carry BMI values as tags; for a Female customer these are the
        // listed values, and the 22.5 stored by cloth() checks the fourth button.
        int[] ids = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6, R.id.rb7};
        String[] women = {"17", "18", "20", "22.5", "24", "32", "35"};
        for (int i = 0; i < 7; i++) {
            assertEquals(women[i], view(ids[i]).getTag());
            assertEquals(i == 3, ((RadioButton) view(ids[i])).isChecked());
        }
        // Each click saves that button's tag as the BMI at once.
        view(R.id.rb6).performClick();
        assertEquals("32", db.getMeasureByClothId(clid).getBmi());
        view(R.id.rb1).performClick();
        assertEquals("17", db.getMeasureByClothId(clid).getBmi());
    }

    // ---- the quick flow: 3 -> measure list -> 8 -> 12 -> back to the list ----

    @Test
    public void quickFlowFromTheListFabThroughMeasuresDetailAndBmiPopsBackToTheList() throws Exception {
        int cid = customer("Ravi", "Male");
        openClothList("Ravi");
        click(R.id.fabCommon);
        type(R.id.etClothBill, "B21");
        type(R.id.etClothName, "Kurta");
        type(R.id.etClothPrice, "800");
        // The dates are typed as text rather than picked, and they are accepted.
        type(R.id.etOrderDate, "03/03/2025");
        type(R.id.etDeliveryDate, "13/03/2025");
        // Saving opens the measure list as the top-level screen, not as a tab.
        click(R.id.fabCommon);
        assertTrue(current() instanceof MeasureListFragment);
        int clid = db.getClothsByCustomerId(cid).get(0).getClothId();

        // Saving the measure list fills the blank list with 24 values, the men's count, and moves
        // on to the detail screen.
        click(R.id.fabCommon);
        assertTrue(current() instanceof ClothDetailFragment);
        assertEquals(24, db.getMeasureByClothId(clid).getMeasures().split(",").length);
        type(R.id.etCollarNotes, "mandarin");
        // Saving the detail stores its notes and moves on to the BMI screen, where the men's first
        // tag is 18 and the fourth is 24.5.
        click(R.id.fabCommon);
        assertTrue(current() instanceof BmiFragment);
        assertEquals("mandarin", db.getMeasureByClothId(clid).getCollarNotes());
        assertEquals("18", view(R.id.rb1).getTag());
        view(R.id.rb4).performClick();
        assertEquals("24.5", db.getMeasureByClothId(clid).getBmi());

        // The last save returns to the cloth list with one back-stack entry left and clears the
        // tempClothId preference; with "" as the default, a missing key reads the same as an empty
        // one.
        click(R.id.fabCommon);
        assertTrue(current() instanceof ClothListFragment);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Kurta", text(row(0), R.id.tvClothName));
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("tempClothId", ""));
    }

    @Test
    public void statusDialogLeavingDeliveredClearsTheCompletedBar() throws Exception {
        cloth(customer("Ravi", "Male"), "Shirt", "B12", "Delivered", "");
        openClothList("Ravi");
        View row = row(0);
        row.findViewById(R.id.cloth_item_status).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2)).performClick();
        assertEquals(2, bar(row, "currentStateNumber"));
        assertEquals(false, bar(row, "allStatesCompleted"));
    }
}
