/*
 * Shows one row per customer, each holding a nested list of that customer's cloth records, which a
 * DueAmountAdapter draws and filters to the fromDate–toDate range given here. Binding a row
 * queries the database for that customer's records. It then gives the row's inner RecyclerView a
 * fresh layout manager and child adapter. The same date bounds flow unchanged to every nested
 * list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import app.database.DatabaseHelper;
import app.model.Customer;

import java.util.ArrayList;

public class CustomerBillsAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList customers;
    private String tag = "TAILORMASTER_RESPONSE";

    /**
     * Both bounds are passed untouched to each DueAmountAdapter, which parses them as dd/MM/yyyy
     * when deciding which bill rows to show.
     */
    private final String  fromDate;
    private final String toDate;
    public CustomerBillsAdapter(Context ctx, ArrayList customers, String fromDate, String toDate){
        this.context = ctx;
        this.customers = customers;
        this.fromDate =  fromDate;
        this.toDate  = toDate;
    }
    @Override
    public CustomerBillsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustomerBillsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_customer_bills, parent, false));
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomerBillsViewHolder viewHolder = (CustomerBillsViewHolder) holder;
        bindCustomerBills(viewHolder, position);

    }
    public  void bindCustomerBills(CustomerBillsViewHolder holder, int position){
        Customer customer = (Customer) customers.get(position);
        String customerName = customer.getName();
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        // One database query runs per bind, so each time a row is bound again its records are read
        // again.
        ArrayList billlist = database.getClothsByCustomerId(customer.getCustomerId());

        holder.billsList.setLayoutManager(new LinearLayoutManager(context));
        // A new child adapter is built on every bind, so the nested list always matches the
        // customer at this position even when the holder is reused.
        holder.billsList.setAdapter(new DueAmountAdapter(context, billlist, customerName, fromDate, toDate));
    }
    public class CustomerBillsViewHolder extends RecyclerView.ViewHolder {
        RecyclerView billsList;

        public CustomerBillsViewHolder(View itemView) {
            super(itemView);
            billsList =  itemView.findViewById(R.id.rcv_rec_currentlist);
        }
    }
}
