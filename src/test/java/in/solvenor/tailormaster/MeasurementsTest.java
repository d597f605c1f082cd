/*
 * Drives the measurement screens through MainActivity under Robolectric, reaching them both from
 * the new-customer flow and from the buttons on a stored cloth's row. Helpers navigate by clicking
 * views and the shared floating button, calling TestSupport.idle after each click so that fragment
 * transactions finish. Results are read back from the DatabaseHelper singleton as the
 * comma-separated measures string. The tests pin the row counts per gender (24 for male, 21 for
 * female), how blank fields and old short lists are widened and padded with zeros, the list or
 * grid choice kept in preferences, and the folding cards of the read-only sewing view.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.MeasureInputAdapter;
import app.database.DatabaseHelper;
import app.model.ClothDetail;
import app.model.ClothRecord;
import app.model.Customer;
import app.ui.BmiFragment;
import app.ui.ClothDetailFragment;
import app.ui.ClothListFragment;
import app.ui.HomeFragment;
import app.ui.MeasureFragment;
import app.ui.MeasureListFragment;
import in.solvenor.tailormaster.activities.MainActivity;

/** Measurements (MeasureListFragment) and the sewing view (MeasureFragment). */
@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {
    /**
     * Nine zero entries, each with a leading comma, appended after the widened old values: a
     * 12-value female list plus these makes 21, and a 15-value male list makes 24.
     */
    private static final String ZEROS = ",0,0,0,0,0,0,0,0,0";
    private DatabaseHelper db;
    /**
     * Set by whichever helper opens the app, so one of those helpers must run before the view
     * helpers below.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.grantStorage();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Customers -> new customer -> its cloth list -> new cloth: ends on MeasureListFragment. */
    private ClothRecord newCustomerAndCloth(String name, boolean male) {
        main = TestSupport.openCustomers();
        fab();
        type(R.id.etName, name);
        type(R.id.etPhone, "9876543210");
        click(male ? R.id.rbMale : R.id.rbFemale);
        // The two fabs in a row save the customer and then open the cloth form; the last fab below
        // saves the cloth.
        fab();
        fab();
        type(R.id.etClothBill, "B7");
        type(R.id.etClothName, "Suit");
        type(R.id.etClothPrice, "900");
        type(R.id.etOrderDate, "01/02/2025");
        type(R.id.etDeliveryDate, "10/02/2025");
        fab();
        // The test has added one customer with one cloth, so the first of each is the one just
        // made.
        return db.getClothsByCustomerId(db.getAllCustomers().get(0).getCustomerId()).get(0);
    }

    /** A customer and a cloth with its measure row, as stored by the app; opens its cloth list. */
    private void storedCloth(String gender, String measures, String pockets, String sleeveType) {
        Customer c = new Customer();
        c.setName("Asha");
        c.setPhone("9876543210");
        c.setAddress("");
        c.setGender(gender);
        c.setPhoto("");
        ClothRecord cloth = new ClothRecord();
        // The new customer's row id links the cloth to it; the detail fields below go in with the
        // cloth through insertClothWithMeasure.
        cloth.setCustomerId((int) db.insertCustomer(c));
        cloth.setClothName("Kurta");
        cloth.setBill("B9");
        cloth.setPrice("700");
        cloth.setWorkStatus("Pending");
        cloth.setOrderDate("01/03/2025");
        cloth.setDeliveryDate("09/03/2025");
        cloth.setPhoto("");
        ClothDetail detail = new ClothDetail();
        detail.setMeasures(measures);
        detail.setTotalPocket(pockets);
        detail.setPocketNotes("inner pocket");
        detail.setSleeveType(sleeveType);
        detail.setSleeveNotes("loose");
        detail.setCollarNotes("band");
        detail.setOtherNotes("lining");
        db.insertClothWithMeasure(cloth, detail);
        main = TestSupport.openCustomers();
        ((RecyclerView) main.findViewById(R.id.rvCustomers)).getChildAt(0).findViewById(R.id.llCustomerContent).performClick();
        TestSupport.idle();
    }

    private Fragment current() {
        // Idling first lets pending fragment transactions commit, so the lookup sees the screen
        // the last action led to.
        TestSupport.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestSupport.idle();
    }

    private void fab() {
        click(R.id.fabCommon);
    }

    private void back() {
        main.getOnBackPressedDispatcher().onBackPressed();
        TestSupport.idle();
    }

    /**
     * Uses child 0 of the cloth list, which holds the only cloth in these tests.
     */
    private void clothRowButton(int id) {
        ((RecyclerView) main.findViewById(R.id.rvCloths)).getChildAt(0).findViewById(id).performClick();
        TestSupport.idle();
    }

    /** The row view of position p of the list on screen, scrolled into view. */
    private View row(int p) {
        RecyclerView rv = main.findViewById(R.id.rvMeasureList);
        // scrollToPosition only asks for a layout; measuring and laying out at the current size
        // binds the row now. Without that, a row off screen such as 23 would have no view holder
        // and the next call would fail.
        rv.scrollToPosition(p);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    private String shown(int p, int id) {
        return ((TextView) row(p).findViewById(id)).getText().toString();
    }

    private int shownCount() {
        // The count comes from the adapter rather than from laid-out children, so rows off screen
        // are counted too.
        return ((RecyclerView) main.findViewById(R.id.rvMeasureList)).getAdapter().getItemCount();
    }

    private String stored(ClothRecord cloth) {
        return db.getMeasureByClothId(cloth.getClothId()).getMeasures();
    }

    @Test
    public void newClothOfAMaleCustomerTakesMeasuresThenGoesOnToDetailAndBmi() {
        ClothRecord cloth = newCustomerAndCloth("Ravi", true);
        assertTrue(current() instanceof MeasureListFragment);
        // A male customer gets 24 rows, from Neck to Waist to Ankle; a female one gets 21,
        // starting at Chest.
        assertEquals(24, shownCount());
        assertEquals("Neck", shown(0, R.id.tvName));
        assertEquals("Waist to Ankle", shown(23, R.id.tvName));
        ((EditText) row(0).findViewById(R.id.etInches)).setText("15");
        ((EditText) row(1).findViewById(R.id.etInches)).setText("40");
        ((EditText) row(23).findViewById(R.id.etInches)).setText("38.5");
        fab();
        // Rows left empty are stored as 0 and typed values are kept as written, so 38.5 stays a
        // decimal in the last of 24 places.
        assertEquals("15,40,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,38.5", stored(cloth));
        // Saving in the new-cloth flow moves on to the cloth detail and then to BMI, while saving
        // from a cloth row returns to the cloth list.
        assertTrue(current() instanceof ClothDetailFragment);
        fab();
        assertTrue(current() instanceof BmiFragment);
    }

    @Test
    public void rowButtonLoadsAFemaleCustomersMeasuresAndSavesThemBack() {
        ClothRecord cloth = newCustomerAndCloth("Meena", false);
        assertEquals(21, shownCount());
        // Two back presses from the measure list reach the cloth list.
        back();
        back();
        assertTrue(current() instanceof ClothListFragment);
        clothRowButton(R.id.ibMeasure);
        assertEquals(21, shownCount());
        assertEquals("Chest", shown(0, R.id.tvName));
        ((EditText) row(2).findViewById(R.id.etInches)).setText("34");
        ((EditText) row(20).findViewById(R.id.etInches)).setText("36");
        fab();
        assertEquals("0,0,34,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,36", stored(cloth));
        assertTrue(current() instanceof ClothListFragment);
        clothRowButton(R.id.ibMeasure);
        // Reopening from the row button shows the saved values, so the list loads what it stored.
        assertEquals("34", shown(2, R.id.etInches));
        assertEquals("36", shown(20, R.id.etInches));
    }

    @Test
    public void measureTabSavesFromTheGridAndTheGridChoiceIsKept() {
        // A full 24-value male list, so row 2 shows 3 before it is cleared.
        storedCloth("Male", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", "2", "Full");
        ClothRecord cloth = db.getClothsByCustomerId(1).get(0);
        // cloth_item_list opens HomeFragment, whose measure tab hosts MeasureListFragment in its
        // own child container, subContent.
        click(R.id.cloth_item_list);
        assertTrue(current() instanceof HomeFragment);
        click(R.id.action_measure);
        assertTrue(current().getChildFragmentManager().findFragmentById(R.id.subContent) instanceof MeasureListFragment);
        // Choosing grid stores isList as false in the default preferences and swaps in
        // MeasureInputAdapter with a GridLayoutManager.
        shadowOf(main).clickMenuItem(R.id.action_grid);
        TestSupport.idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isList", true));
        RecyclerView rv = main.findViewById(R.id.rvMeasureList);
        assertTrue(rv.getAdapter() instanceof MeasureInputAdapter);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("3", shown(2, R.id.etInches));
        ((EditText) row(2).findViewById(R.id.etInches)).setText("");
        // On the tab the save button is floatingActionButton, not fabCommon; the cleared row is
        // stored as 0 and the tab stays on HomeFragment.
        click(R.id.floatingActionButton);
        assertEquals("1,2,0,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", stored(cloth));
        assertTrue(current() instanceof HomeFragment);
        back();
        // Opening later from the cloth row still uses the grid adapter, because the choice is read
        // from the stored preference.
        clothRowButton(R.id.ibMeasure);
        rv = main.findViewById(R.id.rvMeasureList);
        assertTrue(rv.getAdapter() instanceof MeasureInputAdapter);
        assertEquals("0", shown(2, R.id.etInches));
    }

    @Test
    public void sewingViewShowsNotesAndMeasuresInFoldingCards() {
        storedCloth("Male", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", "2", "Full");
        // The sewing view only shows data, so the shared fab is hidden there.
        clothRowButton(R.id.ibSewingMachine);
        assertTrue(current() instanceof MeasureFragment);
        assertEquals(View.GONE, main.findViewById(R.id.fabCommon).getVisibility());
        assertEquals(24, shownCount());
        assertEquals("Neck", shown(0, R.id.tv_Name));
        assertEquals("24", shown(23, R.id.tv_Measurement));
        // For a male customer the pocket section shows and the neck card is titled Collar, while a
        // female customer hides pockets and keeps Neck.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linPocket).getVisibility());
        assertEquals("Collar", ((TextView) main.findViewById(R.id.tvNeck)).getText().toString());
        String[] notes = {"2", "inner pocket", "Full", "loose", "band", "lining"};
        int[] ids = {R.id.tvTotalPocket, R.id.tvPocketNotes, R.id.tvSleevetype, R.id.tvSleeveNotes, R.id.tvCollarNotes, R.id.tvOtherNotes};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(notes[i], ((TextView) main.findViewById(ids[i])).getText().toString());
        }
        // Each arrow toggles its own hidden section; the cards start open, so the first clicks
        // hide them and a second click on the outer arrow shows its section again.
        click(R.id.arrow_button);
        assertEquals(View.GONE, main.findViewById(R.id.hidden_view).getVisibility());
        click(R.id.arrow_Subbutton);
        assertEquals(View.GONE, main.findViewById(R.id.hidden_subview).getVisibility());
        click(R.id.arrow_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hidden_view).getVisibility());
    }

    @Test
    public void oldThirteenAndElevenValueListsAreWidenedOnBothScreens() {
        // Eleven stored values on a female customer: a 0 is inserted at index 8 and nine zeros
        // follow, so 12 + 9 = 21 rows.
        storedCloth("Female", "1,2,3,4,5,6,7,8,9,10,11", "", "");
        String female = "1,2,3,4,5,6,7,8,0,9,10,11" + ZEROS;
        clothRowButton(R.id.ibSewingMachine);
        assertEquals(female, shownValues(R.id.tv_Measurement));
        assertEquals(View.GONE, main.findViewById(R.id.linPocket).getVisibility());
        assertEquals("Neck", ((TextView) main.findViewById(R.id.tvNeck)).getText().toString());
        // An empty sleeve type is shown as -.
        assertEquals("-", ((TextView) main.findViewById(R.id.tvSleevetype)).getText().toString());
        back();
        clothRowButton(R.id.ibMeasure);
        assertEquals(female, shownValues(R.id.etInches));

        ClothRecord cloth = db.getClothsByCustomerId(1).get(0);
        ClothDetail old = new ClothDetail();
        old.setClothId(cloth.getClothId());
        // Thirteen values, with spaces around 2 that are trimmed on reading. Once the customer is
        // male, zeros go in at indexes 5 and 8, making 15 values, and nine more zeros make 24.
        old.setMeasures("1, 2 ,3,4,5,6,7,8,9,10,11,12,13");
        db.updateMeasures(old);
        Customer asha = db.getCustomer(1);
        asha.setGender("Male");
        db.updateCustomer(asha);
        // Back to the cloth list, so the next button press reloads the changed customer and
        // measures.
        back();
        String male = "1,2,3,4,5,0,6,7,0,8,9,10,11,12,13" + ZEROS;
        clothRowButton(R.id.ibSewingMachine);
        assertEquals(male, shownValues(R.id.tv_Measurement));
        back();
        clothRowButton(R.id.ibMeasure);
        assertEquals(male, shownValues(R.id.etInches));
        // Saving without edits stores the widened 24 values in place of the 13-value string.
        fab();
        assertEquals(male, stored(cloth));
    }

    /**
     * Joins what every row shows with commas, scrolling to each row, so the whole list can be
     * compared with one string in the stored format.
     */
    private String shownValues(int id) {
        StringBuilder values = new StringBuilder();
        for (int p = 0; p < shownCount(); p++) {
            values.append(p == 0 ? "" : ",").append(shown(p, id));
        }
        return values.toString();
    }

    @Test
    public void shortStoredListsOpenAndAfterTheClothTabsTheGridSavesWhatTheListTook() {
        // An 11-value list on a male customer still opens as 24 rows in the sewing view.
        storedCloth("Male", "1,2,3,4,5,6,7,8,9,10,11", "", "");
        clothRowButton(R.id.ibSewingMachine);
        assertEquals(24, shownCount());
        back();
        // Visits the cloth tabs and their measure tab before going back, so the list opens after
        // the tab screen has been created.
        click(R.id.cloth_item_list);
        click(R.id.action_measure);
        back();
        clothRowButton(R.id.ibMeasure);
        ((EditText) row(0).findViewById(R.id.etInches)).setText("15");
        // Switching to grid keeps the 15 typed in the list before the switch.
        shadowOf(main).clickMenuItem(R.id.action_grid);
        assertTrue(((RecyclerView) main.findViewById(R.id.rvMeasureList)).getAdapter() instanceof MeasureInputAdapter);
        fab();
        // The 11 values are widened as for a female customer (a 0 at index 8, then nine zeros),
        // and three more zeros pad to 24, with the typed 15 in front.
        assertEquals("15,2,3,4,5,6,7,8,0,9,10,11" + ZEROS + ",0,0,0", stored(db.getClothsByCustomerId(1).get(0)));
    }
}
