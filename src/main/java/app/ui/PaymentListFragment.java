/*
 * Shows the payments recorded for one cloth order and offers a way to add another. onCreateView
 * loads the customer and cloth from the arguments before binding views, because loadPayments reads
 * both. loadPayments runs once on creation and again on each swipe refresh, building a fresh
 * adapter from the database list each time. The shared floating button opens AddPaymentFragment
 * for the same cloth.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.PaymentAdapter;
import app.common.AppUtils;

import in.solvenor.tailormaster.R;

import java.util.ArrayList;

public class PaymentListFragment extends BaseFragment {

    private String logTag = "TAILORMASTER_RESPONSE";
    private LinearLayout emptyView;
    RecyclerView rcv_paymentList;
    PaymentAdapter paymentAdapter;
    private SwipeRefreshLayout srlRecords;
    private FloatingActionButton fab;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_list_cloth, container, false);

        // Both lookups must come before loadPayments, which reads the customer's name and the
        // cloth's name, price and bill.
        customer = getCustomerById(getArguments().getInt("cid"));
        clothInfo = getClothById(getArguments().getInt("clid"));

        bindViews();

        setToolbarTitle(getString(R.string.payment_list));

        loadPayments();


        srlRecords.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPayments();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with quickPayment true and quick false, taking the customer
                // id from the cloth.
                Bundle bundle = new Bundle();
                bundle.putBoolean("quick", false);
                bundle.putBoolean("quickPayment", true);
                bundle.putInt("cid", clothInfo.getCustomerId());
                bundle.putInt("clid", clothInfo.getClothId());
                replaceFragment(new AddPaymentFragment(), bundle);

            }
        });

        return rootView;
    }

    private void loadPayments() {
        // Untyped list of payments for this cloth id. An empty list shows the empty view and hides
        // the list, but an adapter is still built.
        ArrayList payments = getDatabase().getPaymentList(clothInfo.getClothId());
        AppUtils.logDebug(logTag, "Payment_List : " + payments);
        AppUtils.logDebug(logTag, "Payment_Listsize : " + payments.size());

        if (payments.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            rcv_paymentList.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            rcv_paymentList.setVisibility(View.VISIBLE);
        }
        String strCName = customer.getName();
        String strClothName = clothInfo.getClothName();
        String strCAmount = clothInfo.getPrice();
        String strCBillNo = clothInfo.getBill();
        // A new adapter replaces the old one on every load. It gets the customer name and the
        // cloth's name, price and bill number along with the list.
        paymentAdapter = new PaymentAdapter(this, payments, strCName, strClothName, strCAmount, strCBillNo);
        rcv_paymentList.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv_paymentList.setAdapter(paymentAdapter);

        // Ends the swipe spinner when the load came from a refresh.
        if (srlRecords.isRefreshing())
            srlRecords.setRefreshing(false);

        paymentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_grid).setVisible(false);

    }

    void bindViews() {
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabCommon);
        // The shared activity button is made visible here and given the add icon.
        fab.setVisibility(View.VISIBLE);
        fab.setImageResource(R.drawable.ic_add);
        emptyView = (LinearLayout) findViewById2(R.id.llEmpty);
        srlRecords = (SwipeRefreshLayout) findViewById2(R.id.srlReports);
        rcv_paymentList = (RecyclerView) findViewById2(R.id.rcv_paymentList);


    }
}
