/*
 * Lists customers, each row holding a nested list of that customer's bills. On every bind it loads
 * the customer's cloth records from the database by customer id and passes them, with the customer
 * name, to a new BillAdapter inside the row's inner RecyclerView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import java.util.ArrayList;

import app.database.DatabaseHelper;
import app.model.Customer;

public class BillGroupAdapter extends RecyclerView.Adapter<BillGroupAdapter.GroupViewHolder> {
    private final Context context;
    private String tag = "TAILORMASTER_RESPONSE";
    private final ArrayList groups;

    public BillGroupAdapter(Context context, ArrayList groups){
        this.context = context;
        this.groups = groups;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder{
        RecyclerView billsRecyclerView;

        public GroupViewHolder(View itemView){
            super(itemView);
            billsRecyclerView = itemView.findViewById(R.id.rcv_rec_currentlist);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new BillGroupAdapter.GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.row_bill_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position){
        bindGroup(holder, position);
    }

    public void bindGroup(GroupViewHolder holder, int position) {
        final Customer customer = (Customer) groups.get(position);
        String customerName = customer.getName();
        // The query runs each time the row is bound, including when a scrolled-off row returns, so
        // the inner list shows the records stored at that moment.
        ArrayList bills = DatabaseHelper.getInstance(context).getClothsByCustomerId(customer.getCustomerId());
        // A new layout manager and adapter are set on every bind, replacing whatever the recycled
        // holder showed before.
        holder.billsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        holder.billsRecyclerView.setAdapter(new BillAdapter(context, bills, customerName));
    }

    @Override
    public int getItemCount(){ return groups.size(); }
}
