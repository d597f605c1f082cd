/*
 * Records a part payment against one cloth order and then moves to that order's payment list.
 * onCreateView reads the customer and cloth from the arguments and binds the views, which fill in
 * the bill number, the cloth name and the rounded pending amount. It also wires two status
 * spinners, the shared floating button and the date field. Pressing the button runs savePayment,
 * which checks the three text fields and both statuses. It then either inserts a Payment whose
 * pending price is the shown amount minus the added amount, or takes the branch that opens the
 * list directly. The id of each inserted payment is kept in the tempPaymentId preference, and
 * savePayment reads it again on the next press.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import app.model.Payment;
import app.common.AppUtils;

import in.solvenor.tailormaster.R;

public class AddPaymentFragment extends BaseFragment implements View.OnFocusChangeListener {

    /**
     * Tag for the debug log of the computed pending price in savePaymentRecord.
     */
    private String logTag = "TAILORMASTER_RESPONSE";
    private CardView cvStatus, cvPayment;
    private TextView tv_bill_no, tv_cloth_name, tv_amount;
    private EditText etAddAmount, etPaymentDate, etPaymentNotes;
    private TextInputLayout tilAddAmount, tilPaymentDate, tilPaymentNotes;
    private Spinner spAmountStatus, spPaymentStatus;
    private FloatingActionButton fab;
    /**
     * Only passed on in the bundles for PaymentListFragment; this class does not branch on them.
     */
    private boolean isQuick, isQuickPayment;
    /**
     * Spinner choices as text. Each stays empty until its listener fires, and savePayment refuses
     * to save while either is empty.
     */
    private String amountStatus = "", paymentStatus = "";

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_payment_cloth, container, false);

        // The arguments must be set: a missing boolean reads as false and a missing id as 0.
        // customer and clothInfo have to be loaded here, before bindViews, which reads clothInfo
        // for its texts and pending price.
        isQuick = getArguments().getBoolean("quick");
        isQuickPayment = getArguments().getBoolean("quickPayment");
        customer = getCustomerById(getArguments().getInt("cid"));
        clothInfo = getClothById(getArguments().getInt("clid"));

        bindViews();

        setToolbarTitle(getString(R.string.add_delivery));

        ArrayAdapter<CharSequence> amountStatusAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.amount_status, android.R.layout.simple_spinner_item);
        amountStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAmountStatus.setAdapter(amountStatusAdapter);

        spAmountStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the first entry stores the text of the second entry, so the first
                // entry's text is never kept as the status; any other pick is stored as shown.
                // Example: choosing entry 0 sets amountStatus to the text of entry 1.
                String text = parent.getItemAtPosition(position).toString();
                if (text.equals(parent.getItemAtPosition(0))) {
                    amountStatus = parent.getItemAtPosition(1).toString();
                } else {
                    amountStatus = text;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<CharSequence> paymentStatusAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.payment_option, android.R.layout.simple_spinner_item);
        paymentStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPaymentStatus.setAdapter(paymentStatusAdapter);

        spPaymentStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the amount spinner: entry 0 maps to the text of entry 1, and every
                // other entry is stored as shown.
                String text = parent.getItemAtPosition(position).toString();
                if (text.equals(parent.getItemAtPosition(0))) {
                    paymentStatus = parent.getItemAtPosition(1).toString();
                } else {
                    paymentStatus = text;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The floating button belongs to the activity, so its click listener is set again here to
        // save this payment.
        fab.setOnClickListener(view -> savePayment(view));

        // Tapping the date field opens the picker; onFocusChange also opens it when the field
        // gains focus.
        etPaymentDate.setOnClickListener(view -> showDatePicker(view));

        return rootView;
    }

    private void savePayment(View v) {

        hideKeyboard();

        // This is the rounded pending price that bindViews wrote into tv_amount, read back here as
        // the total this payment is taken from.
        String Amount = tv_amount.getText().toString().trim();
        String Add_amount = etAddAmount.getText().toString();
        String Payment_date = etPaymentDate.getText().toString();
        String Payment_notes = etPaymentNotes.getText().toString();

        // All three text fields must be non-empty before the statuses are checked. Otherwise each
        // empty field gets its error through validateNotEmpty and nothing is saved.
        if (!(Add_amount.isEmpty() || Payment_notes.isEmpty() || Payment_date.isEmpty())) {
            if (amountStatus.isEmpty()) {
                showToast(getString(R.string.amount_status_required));
            } else if (paymentStatus.isEmpty()) {
                showToast(getString(R.string.payment_status_required));
            } else {
                // Any exception here is logged and the user is told that the payment was not saved.
                // That includes a NumberFormatException from parsing in savePaymentRecord, and in
                // that case nothing is saved.
                try {
                    // check is true only when a payment id is already stored. The list opens
                    // without saving only when check is false and existsRecord still reports the
                    // row; every other combination inserts a new payment.
                    String tempId = getStringPreference("tempPaymentId");
                    boolean check = true;
                    if (tempId.isEmpty()) {
                        check = false;
                    }
                    boolean exists = getDatabase().existsRecord("Payment", "pid", tempId);

                    Log.d("insertPayment", "First : " + check);
                    Log.d("insertPayment", "Second : " + exists);

                    if (!check && exists) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("quick", isQuick);
                        bundle.putBoolean("quickPayment", isQuickPayment);
                        bundle.putInt("cid", customer.getCustomerId());
                        bundle.putInt("clid", clothInfo.getClothId());
                        bundle.putInt("pid", Integer.parseInt(tempId));
                        replaceFragment(new PaymentListFragment(), bundle);
                    } else {
                        savePaymentRecord(Amount, Add_amount, Payment_date, Payment_notes);
                    }
                } catch (Exception e) {
                    Log.d("insertPayment", e.toString());
                    showToast(getString(R.string.payment_not_saved));
                }
            }
        } else {
            validateNotEmpty(tilAddAmount, etAddAmount, R.string.enter_price);
            validateNotEmpty(tilPaymentDate, etPaymentDate, R.string.enter_Payment_date);
            validateNotEmpty(tilPaymentNotes, etPaymentNotes, R.string.enter_payment_note);
        }
    }

    private void showDatePicker(View v) {
        // The view passed in is not used; the date field is looked up again and handed to
        // showDatePicker.
        EditText editText = (EditText) findViewById2(R.id.etPaymentDate);
        showDatePicker(editText);
    }

    void bindViews() {
        // fabCommon is found on the activity rather than in this fragment's layout, and it gets
        // the done icon for this screen.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabCommon);
        fab.setImageResource(R.drawable.ic_done);

        cvStatus = (CardView) findViewById2(R.id.cvStatus);
        cvPayment = (CardView) findViewById2(R.id.cvPayment);
        tv_bill_no = (TextView) findViewById2(R.id.tv_bill_no);
        tv_cloth_name = (TextView) findViewById2(R.id.tv_cloth_name);
        tv_amount = (TextView) findViewById2(R.id.tv_amount);
        etAddAmount = (EditText) findViewById2(R.id.etAddAmount);
        etPaymentDate = (EditText) findViewById2(R.id.etPaymentDate);
        etPaymentNotes = (EditText) findViewById2(R.id.etPaymentNotes);
        tilAddAmount = (TextInputLayout) findViewById2(R.id.tilAddAmount);
        tilPaymentDate = (TextInputLayout) findViewById2(R.id.tilPaymentDate);
        tilPaymentNotes = (TextInputLayout) findViewById2(R.id.tilPaymentNotes);
        // All three fields report to onFocusChange, which validates each one when it loses focus.
        etPaymentDate.setOnFocusChangeListener(this);
        etAddAmount.setOnFocusChangeListener(this);
        etPaymentNotes.setOnFocusChangeListener(this);
        spAmountStatus = (Spinner) findViewById2(R.id.spAmountStatus);
        spPaymentStatus= (Spinner) findViewById2(R.id.spPaymentStatus);
        tv_bill_no.setText(clothInfo.getBill());
        tv_cloth_name.setText(clothInfo.getClothName());
        // Rounded to the nearest whole number, e.g. 249.6 shows as 250. savePaymentRecord later
        // parses this text as the total, so it must stay a plain integer.
        int pending_Price = (int) Math.round(getDatabase().getPendingPrice(clothInfo.getClothId()));
        tv_amount.setText(pending_Price + "");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Views other than the three fields fall through the switch untouched.
        switch (v.getId()) {
            case R.id.etAddAmount:
                if (!hasFocus) {
                    validateNotEmpty(tilAddAmount, etAddAmount, R.string.enter_price);
                }
                break;

            case R.id.etPaymentDate:
                // Gaining focus opens the picker; losing focus checks that a date was filled in.
                if (hasFocus) {
                    EditText editText = (EditText) findViewById2(R.id.etPaymentDate);
                    showDatePicker(editText);
                } else {
                    validateNotEmpty(tilPaymentDate, etPaymentDate, R.string.enter_Payment_date);
                }
                break;

            case R.id.etPaymentNotes:
                if (!hasFocus) {
                    validateNotEmpty(tilPaymentNotes, etPaymentNotes, R.string.enter_payment_note);
                }
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the search, settings and grid actions on this screen. findItem returns null for an
        // id that is not in the menu, so all three items must be present.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_grid).setVisible(false);
    }

    private void savePaymentRecord(String Amount, String Add_amount, String Payment_date, String Payment_notes) {
        // Example: a shown total of 500 and an added 200 give a pending price of 300, which is
        // stored as the text "300".
        int add_Price = Integer.parseInt(Add_amount);
        int Total_Price = Integer.parseInt(Amount);
        int pending_Price = Total_Price - add_Price;
        AppUtils.logDebug(logTag, "pending_Price---> " + pending_Price);

        Payment payment = new Payment();
        payment.setCustomerId(customer.getCustomerId());
        payment.setClothId(clothInfo.getClothId());
        payment.setPendingPrice(String.valueOf(pending_Price));
        payment.setAddAmount(Add_amount);
        payment.setAmountStatus(amountStatus);
        payment.setPaymentStatus(paymentStatus);
        payment.setPaymentDate(Payment_date);
        payment.setPaymentNote(Payment_notes);

        // The id returned by insertPayment is stored as text in tempPaymentId, where savePayment
        // reads it on the next press.
        putStringPreference("tempPaymentId", String.valueOf(getDatabase().insertPayment(payment)));

        showSnackbar(getString(R.string.payment_data_saved));
        // The payment list opens for this cloth with the same quick flags, only after the record
        // and the preference are written.
        Bundle bundle = new Bundle();
        bundle.putBoolean("quick", isQuick);
        bundle.putBoolean("quickPayment", isQuickPayment);
        bundle.putInt("cid", clothInfo.getCustomerId());
        bundle.putInt("clid", clothInfo.getClothId());
        replaceFragment(new PaymentListFragment(), bundle);
    }

}
