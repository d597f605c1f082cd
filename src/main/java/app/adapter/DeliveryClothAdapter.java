/*
 * Lists a customer's cloth records as cards and shows only those whose delivery date lies in the
 * fromDate..toDate window. Every record in items gets a view and counts in getItemCount. bindCloth
 * fills the card's text, asks isDateInRange about the delivery date, then sets the card VISIBLE or
 * GONE, so out-of-range records take no space. A date that cannot be parsed as dd/MM/yyyy counts
 * as out of range.
 */
package app.adapter;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.model.ClothRecord;
import in.solvenor.tailormaster.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * A customer's cloths in the delivery report (ReportActivity, through CustomerAdapter): a cloth
 * whose delivery date falls outside fromDate..toDate is hidden.
 */
public class DeliveryClothAdapter extends RecyclerView.Adapter {
    private final String TAG = "TAILORMASTER_RESPONSE";
    /**
     * Raw list; each element must be a ClothRecord, as bindCloth casts it without checking.
     */
    private final ArrayList items;
    private final String fromDate, toDate;
    private final Context context;


    public DeliveryClothAdapter(
            Context context, ArrayList items, String fromDate, String toDate
    ) {
        this.context = context;
        this.items = items;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * Parses all three strings with the same day/month/year pattern and compares the resulting
     * instants. Both ends are inclusive, because compareTo returns 0 when the date equals start or
     * end, so a delivery on the first or last day of the window is shown. If any of the three
     * fails to parse, the ParseException is caught and false is returned, so a badly formatted
     * date hides the card instead of throwing.
     */
    public static boolean isDateInRange(String dateToCheck, String startDate, String endDate) {
        // Define the date format
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {
            // Parse the dates into Date objects
            Date date = dateFormat.parse(dateToCheck);
            Date start = dateFormat.parse(startDate);
            Date end = dateFormat.parse(endDate);

            // Check if the date is between start and end dates
            return (date.compareTo(start) >= 0) && (date.compareTo(end) <= 0);

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public class ClothViewHolder extends RecyclerView.ViewHolder {
        final TextView clothBill, clothName, price, orderDate, deliveryDate;
        final CardView cardView;


        public ClothViewHolder(View view) {
            super(view);
            clothName = (TextView) view.findViewById(R.id.tvClothName);
            clothBill = (TextView) view.findViewById(R.id.tvClothBill);
            price = (TextView) view.findViewById(R.id.tvPrice);
            orderDate = (TextView) view.findViewById(R.id.tvOrderDate);
            deliveryDate = (TextView) view.findViewById(R.id.tvDeliveryDate);
            cardView = (CardView) view.findViewById(R.id.cloth_cardlist);
        }
    }

    @Override
    public ClothViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(context)
                .inflate(R.layout.row_cloth_card, viewGroup, false);
        return new ClothViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCloth((ClothViewHolder) viewHolder, position);
    }

    public void bindCloth(final ClothViewHolder clothViewHolder, final int position) {
        final ClothRecord clothRecord = (ClothRecord) this.items.get(position);


        clothViewHolder.clothName.setText(clothRecord.getClothName());

        clothViewHolder.clothBill.setText(clothRecord.getBill());
        clothViewHolder.price.setText(clothRecord.getPrice());
        clothViewHolder.orderDate.setText(clothRecord.getOrderDate());
        clothViewHolder.deliveryDate.setText(clothRecord.getDeliveryDate());

        // The date is read back from the TextView just filled, so it matches the record's delivery
        // date text. Appending "" turns the CharSequence, and the stored bounds, into Strings; a
        // null fromDate or toDate becomes "null", which fails to parse and so hides the card.
        String date = clothViewHolder.deliveryDate.getText() + "";
        String startDate = this.fromDate + "";
        String endDate = this.toDate + "";
        AppUtils.logDebug(TAG, "getItemId : " + this.getItemCount());
        AppUtils.logDebug(TAG, "fromdate : " + this.fromDate);
        AppUtils.logDebug(TAG, "todate : " + this.toDate);
        AppUtils.logDebug(TAG, "DeliveryDate : " + clothViewHolder.deliveryDate.getText());

        // Check if the date is in range
        if (isDateInRange(date, startDate, endDate)) {
            AppUtils.logDebug(TAG, "MSG : " + date + " is between " + startDate + " and " + endDate);
            clothViewHolder.cardView.setVisibility(View.VISIBLE);
        } else {
            AppUtils.logDebug(TAG, "MSG : " + date + " is NOT between " + startDate + " and " + endDate);
            clothViewHolder.cardView.setVisibility(View.GONE);
        }

    }
}
