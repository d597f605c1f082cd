/*
 * Shows one row per customer: the customer's name above a nested list of that customer's cloths.
 * When a row is bound, its cloth records are loaded from DatabaseHelper by customer id. They are
 * handed, with the same fromDate and toDate, to a new DeliveryClothAdapter, which hides each cloth
 * whose delivery date lies outside that range. The date strings pass through unchanged; this
 * adapter never parses them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.database.DatabaseHelper;
import app.model.Customer;
import in.solvenor.tailormaster.R;

import java.util.ArrayList;

/**
 * Each customer row holds a nested list of that customer's cloths. The list is filtered by
 * delivery date through DeliveryClothAdapter.
 */
public class CustomerAdapter extends RecyclerView.Adapter {
    private final String TAG = "ReportsAdapter";
    private final Context context;
    /**
     * Raw list; every element must be a Customer, since bindCustomer casts it without checking.
     */
    private final ArrayList items;
    private final String fromDate, toDate;

    public CustomerAdapter(
            Context context,
            ArrayList items, String fromDate, String toDate
    ) {
        this.context = context;
        this.items = items;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * Caches the row's views; only customerName and clothsList are filled in bindCustomer.
     */
    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        final TextView customerName;
        final RecyclerView clothsList;
        final LinearLayout customersLayout;
        final LinearLayout emptyLayout;

        public CustomerViewHolder(View view) {
            super(view);
            customerName = (TextView) view.findViewById(R.id.tvCustomrName);
            clothsList = (RecyclerView) view.findViewById(R.id.rcv_cloths);
            customersLayout = (LinearLayout) view.findViewById(R.id.llCustomers);
            emptyLayout = (LinearLayout) view.findViewById(R.id.llEmpty);
        }
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CustomerViewHolder(
                LayoutInflater.from(this.context).inflate(R.layout.row_customer_cloths, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCustomer((CustomerViewHolder) viewHolder, position);
    }

    /**
     * Runs on every bind, including when a recycled row is reused for another position. So the
     * database query, the layout manager and the nested adapter are rebuilt each time, and the
     * previous customer's cloths are replaced rather than left behind.
     */
    public void bindCustomer(final CustomerViewHolder clientReportsViewHolder, final int position) {
        final Customer customer = (Customer) this.items.get(position);
        clientReportsViewHolder.customerName.setText(customer.getName());
        AppUtils.logDebug(TAG, "fromdate : " + this.fromDate);
        AppUtils.logDebug(TAG, "toDate : " + this.toDate);

        ArrayList list = DatabaseHelper.getInstance(this.context)
                .getClothsByCustomerId(customer.getCustomerId());

        clientReportsViewHolder.clothsList.setLayoutManager(new LinearLayoutManager(this.context));
        clientReportsViewHolder.clothsList
                .setAdapter(new DeliveryClothAdapter(this.context, list, fromDate, toDate));
    }
}
