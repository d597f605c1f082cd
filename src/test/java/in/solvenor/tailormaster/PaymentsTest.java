/*
 * Checks the payment list of one cloth and the add-payment form reached from it, driving
 * MainActivity under Robolectric. Data is either inserted straight through the DatabaseHelper
 * singleton or typed into the forms, and screens are driven by clicks on the shared floating
 * button followed by TestSupport.idle. The pending amount the form offers is the cloth price minus
 * that cloth's payments alone, rounded to a whole number, and each saved payment stores the amount
 * left after it. Empty fields and decimal amounts are refused, and nothing is saved.
 */
package in.solvenor.tailormaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseHelper;
import app.model.ClothDetail;
import app.model.ClothRecord;
import app.model.Customer;
import app.model.Payment;
import app.ui.AddPaymentFragment;
import app.ui.PaymentListFragment;
import in.solvenor.tailormaster.activities.MainActivity;

/** The payment list of a cloth (PaymentListFragment) and adding a payment (AddPaymentFragment). */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * The text views of one payment row, in the order row() joins them: date, name, cloth, price,
     * bill, pending, amount status and payment status.
     */
    private static final int[] ROW = {R.id.tv_payment_date, R.id.tv_customer_name, R.id.tv_cloth_name, R.id.tv_amount,
            R.id.tv_bill_no, R.id.tv_pending_amount, R.id.tv_amountStatus, R.id.tv_paymentStatus};
    private DatabaseHelper db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.grantStorage();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A stored customer with cloths of the given prices; returns their ids. */
    private int[] storedCloths(String... prices) {
        Customer c = new Customer();
        c.setName("Asha");
        c.setPhone("9876543210");
        c.setAddress("");
        c.setGender("Female");
        c.setPhoto("");
        int cid = (int) db.insertCustomer(c);
        for (int i = 0; i < prices.length; i++) {
            ClothRecord cloth = new ClothRecord();
            cloth.setCustomerId(cid);
            cloth.setClothName("Kurta" + i);
            cloth.setBill("B" + i);
            cloth.setPrice(prices[i]);
            cloth.setWorkStatus("Pending");
            cloth.setOrderDate("01/03/2025");
            cloth.setDeliveryDate("09/03/2025");
            cloth.setPhoto("");
            db.insertClothWithMeasure(cloth, new ClothDetail());
        }
        int[] ids = new int[prices.length];
        for (int i = 0; i < ids.length; i++) {
            // Reads the ids back by index, which relies on getClothsByCustomerId returning cloths
            // in insertion order, so that ids[i] matches prices[i].
            ids[i] = db.getClothsByCustomerId(cid).get(i).getClothId();
        }
        return ids;
    }

    private Payment payment(int clid, String paid, String pending, String date) {
        Payment p = new Payment();
        // The customer id is taken from the stored cloth, so the payment belongs to that cloth's
        // own customer.
        p.setCustomerId(db.getCloth(clid).getCustomerId());
        p.setClothId(clid);
        // Paid and pending are stored as given; the form does not reuse this pending value but
        // works it out from the price and the payments, as the tests below show.
        p.setAddAmount(paid);
        p.setPendingPrice(pending);
        p.setAmountStatus("Advance");
        p.setPaymentStatus("Cash");
        p.setPaymentDate(date);
        p.setPaymentNote("note");
        db.insertPayment(p);
        return p;
    }

    /** Customers -> the customer's row -> the payment button of cloth row `index`. */
    private void openPayments(int index) {
        main = TestSupport.openCustomers();
        ((RecyclerView) main.findViewById(R.id.rvCustomers)).getChildAt(0).findViewById(R.id.llCustomerContent).performClick();
        TestSupport.idle();
        ((RecyclerView) main.findViewById(R.id.rvCloths)).getChildAt(index).findViewById(R.id.ibPayment).performClick();
        TestSupport.idle();
    }

    private Fragment current() {
        TestSupport.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void fab() {
        main.findViewById(R.id.fabCommon).performClick();
        TestSupport.idle();
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) main.findViewById(id)).getError();
    }

    private String row(int p) {
        // Reads child p of the laid-out list, so only rows already on screen can be read.
        View row = ((RecyclerView) main.findViewById(R.id.rcv_paymentList)).getChildAt(p);
        StringBuilder shown = new StringBuilder();
        for (int id : ROW) {
            shown.append(shown.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return shown.toString();
    }

    private void enterPayment(String amount, int day, String notes, int amountStatus, int paymentStatus) {
        type(R.id.etAddAmount, amount);
        // Month 1 is stored as 02, so the month argument is zero-based here; day 5 gives
        // 05/02/2025.
        TestSupport.pickDate(main, R.id.etPaymentDate, 2025, 1, day);
        type(R.id.etPaymentNotes, notes);
        ((Spinner) main.findViewById(R.id.spAmountStatus)).setSelection(amountStatus);
        ((Spinner) main.findViewById(R.id.spPaymentStatus)).setSelection(paymentStatus);
        // Idling lets the spinner selections settle before the save click reads them.
        TestSupport.idle();
        fab();
    }

    @Test
    public void paymentListShowsThatClothsPaymentsRefreshesAndOpensAddPayment() throws Exception {
        int[] cloths = storedCloths("1200", "800");
        // Only the second cloth gets a payment, so the first cloth's list is empty: llEmpty shows,
        // and the list is INVISIBLE rather than GONE.
        payment(cloths[1], "100", "700", "02/03/2025");
        openPayments(0);
        assertTrue(current() instanceof PaymentListFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rcv_paymentList).getVisibility());

        payment(cloths[0], "500", "700", "05/03/2025");
        payment(cloths[0], "200", "500", "06/03/2025");
        SwipeRefreshLayout refresh = main.findViewById(R.id.srlReports);
        // Payments inserted after the list opened appear only after a pull to refresh, which must
        // also end the refreshing state.
        TestSupport.pullToRefresh(refresh);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llEmpty).getVisibility());
        assertFalse(refresh.isRefreshing());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rcv_paymentList)).getAdapter().getItemCount());
        // The amount column shows the cloth price, 1200, rather than the sum paid, while pending
        // comes from each stored payment.
        assertEquals("05/03/2025|Asha|Kurta0|1200|B0|700|Advance|Cash", row(0));
        assertEquals("06/03/2025|Asha|Kurta0|1200|B0|500|Advance|Cash", row(1));

        fab();
        assertTrue(current() instanceof AddPaymentFragment);
        assertEquals("B0", text(R.id.tv_bill_no));
        assertEquals("Kurta0", text(R.id.tv_cloth_name));
        // 500 is 1200 minus the 500 and 200 paid on this cloth.
        assertEquals("500", text(R.id.tv_amount));
    }

    @Test
    public void twoPaymentsOnANewCustomersClothLowerThePendingAmount() {
        main = TestSupport.openCustomers();
        fab();
        type(R.id.etName, "Ravi");
        type(R.id.etPhone, "9876543210");
        main.findViewById(R.id.rbMale).performClick();
        fab();
        fab();
        type(R.id.etClothBill, "B12");
        type(R.id.etClothName, "Shirt");
        type(R.id.etClothPrice, "1200");
        type(R.id.etOrderDate, "01/02/2025");
        type(R.id.etDeliveryDate, "10/02/2025");
        fab();
        // Two back presses from the measure list that follows a new cloth reach its cloth list.
        main.getOnBackPressedDispatcher().onBackPressed();
        main.getOnBackPressedDispatcher().onBackPressed();
        TestSupport.idle();
        ((RecyclerView) main.findViewById(R.id.rvCloths)).getChildAt(0).findViewById(R.id.ibPayment).performClick();
        TestSupport.idle();
        fab();
        assertEquals("1200", text(R.id.tv_amount));

        // Pays 500 as Advance by UPI; saving returns to the payment list and records the new
        // payment's pid in the tempPaymentId preference.
        enterPayment("500", 5, "advance", 1, 2);
        assertTrue(current() instanceof PaymentListFragment);
        int clid = db.getClothsByCustomerId(db.getAllCustomers().get(0).getCustomerId()).get(0).getClothId();
        ArrayList<Payment> stored = db.getPaymentList(clid);
        assertEquals(1, stored.size());
        Cursor pid = db.getReadableDatabase().rawQuery("SELECT pid FROM Payment WHERE clid=?", new String[]{"" + clid});
        pid.moveToFirst();
        assertEquals(pid.getString(0), PreferenceManager.getDefaultSharedPreferences(main).getString("tempPaymentId", ""));
        pid.close();

        fab();
        // After the first payment the form offers 1200 - 500 = 700.
        assertEquals("700", text(R.id.tv_amount));
        enterPayment("300", 6, "second", 2, 1);
        stored = db.getPaymentList(clid);
        assertEquals(2, stored.size());
        String[] fields = {stored.get(1).getAddAmount(), stored.get(1).getPendingPrice(), stored.get(1).getPaymentDate(),
                stored.get(1).getPaymentNote(), stored.get(1).getAmountStatus(), stored.get(1).getPaymentStatus()};
        // The second payment stores 700 - 300 = 400 as pending, which matches getPendingPrice.
        assertEquals("300|400|06/02/2025|second|Partial Payment|Cash", String.join("|", fields));
        assertEquals(400.0, db.getPendingPrice(clid), 0);
        assertEquals("05/02/2025|Ravi|Shirt|1200|B12|700|Advance|UPI", row(0));
        assertEquals("06/02/2025|Ravi|Shirt|1200|B12|400|Partial Payment|Cash", row(1));
    }

    @Test
    public void emptyFieldsAreRefusedEachWithItsOwnError() {
        int[] cloths = storedCloths("1200");
        openPayments(0);
        fab();
        // Notes and date filled and the amount left empty, so only the amount field gets an error.
        type(R.id.etPaymentNotes, "advance");
        TestSupport.pickDate(main, R.id.etPaymentDate, 2025, 1, 5);
        fab();
        assertTrue(current() instanceof AddPaymentFragment);
        assertEquals("Enter amount", String.valueOf(error(R.id.tilAddAmount)));
        assertNull(error(R.id.tilPaymentDate));
        assertNull(error(R.id.tilPaymentNotes));
        type(R.id.etAddAmount, "500");
        // Then the reverse: the error clears for the filled field, and each empty field shows its
        // own message.
        type(R.id.etPaymentDate, "");
        type(R.id.etPaymentNotes, "");
        fab();
        assertNull(error(R.id.tilAddAmount));
        assertEquals("Enter payment date", String.valueOf(error(R.id.tilPaymentDate)));
        assertEquals("Enter payment note", String.valueOf(error(R.id.tilPaymentNotes)));
        assertEquals(0, db.getPaymentList(cloths[0]).size());
    }

    @Test
    public void pendingCountsOnlyThisClothsPaymentsAndIsRoundedToAWholeNumber() {
        int[] cloths = storedCloths("1000.5", "800");
        // The other cloth's payment of 250 must not count: 1000.5 - 300 = 700.5, shown rounded to
        // 701.
        payment(cloths[0], "300", "700", "02/03/2025");
        payment(cloths[1], "250", "550", "02/03/2025");
        openPayments(0);
        fab();
        assertEquals("701", text(R.id.tv_amount));
        enterPayment("200", 7, "rest", 3, 3);
        // After paying 200 the stored pending is 501, that is 1000.5 - 500 rounded, or 701 - 200.
        assertEquals("501", db.getPaymentList(cloths[0]).get(1).getPendingPrice());
        assertEquals(1, db.getPaymentList(cloths[1]).size());
    }

    @Test
    public void aDecimalAmountIsNotSavedAndTheUserIsTold() {
        int[] cloths = storedCloths("1200");
        openPayments(0);
        fab();
        // 500.5 is refused: the form stays open, a payment_not_saved toast appears, and nothing is
        // stored.
        enterPayment("500.5", 5, "advance", 1, 2);
        assertTrue(current() instanceof AddPaymentFragment);
        assertEquals(main.getString(R.string.payment_not_saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getPaymentList(cloths[0]).size());
    }
}
