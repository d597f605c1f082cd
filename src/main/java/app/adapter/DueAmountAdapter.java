/*
 * Lists a customer's bills with name, cloth, bill number, price, pending amount and order date. It
 * hides each row whose order date lies outside the adapter's fromDate–toDate range. Every bill is
 * still counted and bound, and filtering happens only by setting the row's visibility during bind.
 * The pending amount comes from one database lookup per bill. The share button sends a plain-text
 * payment reminder through the system chooser.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import app.common.AppUtils;
import app.database.DatabaseHelper;
import app.model.ClothRecord;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class DueAmountAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList bills ;
    private  String customerName;
    private String tag = "TAILORMASTER_RESPONSE";

    private final String fromDate;
    private final String toDate;

    public DueAmountAdapter(Context ctx, ArrayList bills,  String customerName, String fromDate, String toDate){
        this.context = ctx;
        this.bills =  bills;
        this.customerName =  customerName;
        this.fromDate =  fromDate;
        this.toDate =  toDate;
    }
    /**
     * Parses all three strings as dd/MM/yyyy and returns true when date lies within the bounds,
     * both ends included, so a date equal to fromDate or toDate counts as in range. If any of the
     * three strings fails to parse, the stack trace is printed and the result is false.
     */
    public static boolean isDateInRange(String date, String fromDate, String toDate) {
        boolean status = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date d = sdf.parse(date);
            Date startDate = sdf.parse(fromDate);
            Date endDate = sdf.parse(toDate);

            // Check if the date is between the start date and end date (inclusive)
            if ((d.compareTo(startDate) >= 0) && (d.compareTo(endDate) <= 0)) {
                status = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return status;
    }
    @Override
    public DueAmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DueAmountViewHolder(LayoutInflater.from(context).inflate(R.layout.row_due_amount, parent, false));
    }

    @Override
    public int getItemCount() {
        // Counts every bill, including those bindBill later hides, so hidden rows still occupy
        // adapter positions.
        return bills.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DueAmountViewHolder viewHolder = (DueAmountViewHolder) holder;
        bindBill(viewHolder, position);
    }

    private void shareMessage(String message)
    {
        Intent msgIntent = new Intent(Intent.ACTION_SEND);
        msgIntent.setType("text/plain");
        msgIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(msgIntent,"Share using"));
    }

    public void bindBill(DueAmountViewHolder viewHolder, int position){
        final ClothRecord bill = (ClothRecord) bills.get(position);
        viewHolder.customerNameView.setText(customerName);
        viewHolder.clothNameView.setText(bill.getClothName());
        viewHolder.billNoView.setText( bill.getBill());
        viewHolder.amountView.setText(bill.getPrice());
        String pendingAmount;
        // The pending price is rounded to the nearest whole number before display, so 249.5 shows
        // as 250 and 249.4 as 249.
        pendingAmount = (int) Math.round(DatabaseHelper.getInstance(context).getPendingPrice(bill.getClothId())) + "";
        viewHolder.pendingAmountView.setText(pendingAmount);
        viewHolder.billDateView.setText( bill.getOrderDate());
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message quotes the bill's full price, not the pending amount shown in the
                // row.
                String message = "Hello, " + customerName + "\n" ;
                message += "Your amount " + bill.getPrice() + "\n";
                message += "due against bill no " + bill.getBill() +"\n" ;
                message += "Please Pay.\n";
                shareMessage(message);
            }
        });
        // The date is read back from the view just set from getOrderDate, so the display and the
        // filter use the same text. Concatenating a bound with "" turns a null bound into "null",
        // which fails to parse and so hides the row.
        String billDate = "" + viewHolder.billDateView.getText();
        String fromDate = "" +  DueAmountAdapter.this.fromDate;
        String toDate   =  "" + DueAmountAdapter.this.toDate;
        if (DueAmountAdapter.isDateInRange(billDate, fromDate, toDate)) {
            AppUtils.logDebug(tag,"MSG : " + billDate + " is between " + fromDate + " and " + toDate);
            viewHolder.row.setVisibility(View.VISIBLE);
        } else {
            AppUtils.logDebug(tag,"MSG : " + billDate + " is NOT between " + fromDate + " and " + toDate);
            // GONE rather than INVISIBLE, so a filtered bill takes no space in the list.
            viewHolder.row.setVisibility(View.GONE);
        }
    }
    public class DueAmountViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row;
        TextView customerNameView;
        TextView billNoView;
        TextView billDateView;
        TextView clothNameView;
        TextView amountView;
        TextView pendingAmountView;
        ImageButton shareButton;

        public DueAmountViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.lin_due_amount);
            customerNameView = itemView.findViewById(R.id.tv_customer_name);
            clothNameView = itemView.findViewById(R.id.tv_cloth_name);
            billNoView = itemView.findViewById(R.id.tv_bill_no);
            billDateView = itemView.findViewById(R.id.tv_bill_date);
            amountView = itemView.findViewById(R.id.tv_amount);
            pendingAmountView = itemView.findViewById(R.id.tv_pending_amount);
            shareButton = itemView.findViewById(R.id.image_share);
        }
    }
}
