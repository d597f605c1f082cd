/*
 * Shows one customer's bills as rows and lets each row share a payment reminder as plain text. The
 * caller supplies the list and a single customer name, which appears on every row. The cloth name,
 * bill number, amount and order date come from the ClothRecord at each position. Tapping a row's
 * share button builds the reminder from that record and hands it to the system share chooser, and
 * two static helpers format the first and last day of the current month.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model.ClothRecord;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {
    private final Context context;
    private String tag = "TAILORMASTER_RESPONSE";
    /**
     * Raw list whose elements are cast to ClothRecord in bindBill, so an element of any other type
     * fails only when its row is bound.
     */
    private final ArrayList bills;
    private final String customerName;

    /**
     * The list reference is stored as given, so the caller's later changes to it appear only after
     * the adapter is notified.
     */
    public BillAdapter(Context context, ArrayList items, String customerName){
        this.context = context;
        this.bills = items;
        this.customerName = customerName;
    }

    public class BillViewHolder extends RecyclerView.ViewHolder{
        LinearLayout billList;
        TextView customerNameText;
        TextView clothNameText;
        TextView billNoText;
        TextView amountText;
        TextView billDateText;
        ImageButton shareButton;

        public BillViewHolder(View itemView){
            super(itemView);
            billList = (LinearLayout)itemView.findViewById(R.id.lin_currentlist);
            customerNameText = (TextView)itemView.findViewById(R.id.tv_customer_name);
            clothNameText = (TextView)itemView.findViewById(R.id.tv_cloth_name);
            billNoText = (TextView)itemView.findViewById(R.id.tv_bill_no);
            billDateText = (TextView)itemView.findViewById(R.id.tv_bill_date);
            amountText = (TextView)itemView.findViewById(R.id.tv_amount);
            shareButton = itemView.findViewById(R.id.image_share);
        }
    }
    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new BillAdapter.BillViewHolder(LayoutInflater.from(context).inflate(R.layout.row_bill, parent, false));
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position){
        bindBill(holder, position);
    }

    /**
     * Sets a calendar at the current time back to day 1 and formats it as dd/MM/yyyy in the
     * default locale, so the result changes only when the month does.
     */
    public static String getMonthStartDate() {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.DAY_OF_MONTH,1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return dateFormat.format(today.getTime());
    }

    public static String getMonthEndDate() {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        // getActualMaximum gives this month's last day, e.g. 29 for a leap-year February and 30
        // for a 30-day month, so no month-length table is needed.
        today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return dateFormat.format(today.getTime());
    }

    /**
     * Wraps the text in a text/plain ACTION_SEND intent and shows it through a chooser titled
     * "Share using", so the user picks the app that sends it.
     */
    private void shareText(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    public void bindBill(BillViewHolder holder, int position){
        final ClothRecord cloth = (ClothRecord) bills.get(position);
        holder.customerNameText.setText(customerName);
        holder.clothNameText.setText(cloth.getClothName());
        holder.billNoText.setText(cloth.getBill());
        holder.amountText.setText(cloth.getPrice());
        holder.billDateText.setText(cloth.getOrderDate());

        // Each bind replaces the listener, so the message uses the record now shown in this
        // holder, with the shared customer name, that record's price and its bill number.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "Hello, " + customerName + "\nYour amount " + cloth.getPrice()
                        + "\ndue against bill no " + cloth.getBill()
                        + "\nPlease Pay.\n";
                shareText(text);
            }
        });
    }

    @Override
    public int getItemCount(){ return bills.size(); }
}
