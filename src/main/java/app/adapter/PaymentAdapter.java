/*
 * Lists payments as cards, one per Payment in items. Each card takes its date, pending amount and
 * the two status texts from its own Payment. Customer name, cloth name, amount and bill number
 * come from the constructor and are the same on every card. The adapter keeps no per-row state
 * beyond the items list, so rebinding a recycled holder overwrites all of its texts.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Payment;
import app.ui.PaymentListFragment;
import in.solvenor.tailormaster.R;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter {
    private final String TAG = "CLOTH_ADAPTER";
    private final PaymentListFragment host;
    private final ArrayList items;
    /**
     * Shown unchanged on every row; the constructor takes amount before billNo, unlike the order
     * declared here, so callers must pass them in constructor order.
     */
    String customerName, clothName, billNo, amount;


    public PaymentAdapter(
            PaymentListFragment host,
            ArrayList items,
             String customerName, String clothName,
            String amount, String billNo
    ) {
        this.host = host;
        this.items = items;
        this.customerName = customerName;
        this.clothName = clothName;
        this.amount = amount;
        this.billNo = billNo;
    }

    /**
     * Inflates from the parent's context, since the adapter keeps no Context of its own;
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_payment, viewGroup, false);
        return new PaymentViewHolder(inflate);
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the card's views, and
     * bindPayment fills all of them except itemLayout and cardView.
     */
    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        final TextView billNo;
        final TextView paymentDate;
        final TextView customerName;
        final TextView clothName;
        final TextView amount;
        final TextView pendingAmount;
        final TextView amountStatus;
        final TextView paymentStatus;
        final LinearLayout itemLayout;
        CardView cardView;
        public PaymentViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.due_payment_cardlist);
            itemLayout = (LinearLayout) view.findViewById(R.id.lin_payment_item);
            paymentDate = (TextView) view.findViewById(R.id.tv_payment_date);
            customerName = (TextView) view.findViewById(R.id.tv_customer_name);
            billNo = (TextView) view.findViewById(R.id.tv_bill_no);
            clothName = (TextView) view.findViewById(R.id.tv_cloth_name);
            amount = (TextView) view.findViewById(R.id.tv_amount);
            pendingAmount = (TextView) view.findViewById(R.id.tv_pending_amount);
            amountStatus = (TextView) view.findViewById(R.id.tv_amountStatus);
            paymentStatus = (TextView) view.findViewById(R.id.tv_paymentStatus);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPayment((PaymentViewHolder) viewHolder, position);
    }

    /**
     * Each element of items must be a Payment, or the cast throws ClassCastException. All eight
     * text fields are set on every bind, so nothing from a holder's previous row survives
     * recycling.
     */
    public void bindPayment(final PaymentViewHolder paymentViewHolder, final int position) {
        final Payment payment = (Payment) items.get(position);
        paymentViewHolder.paymentDate.setText(payment.getPaymentDate());
        paymentViewHolder.customerName.setText(customerName);
        paymentViewHolder.clothName.setText(clothName);
        paymentViewHolder.amount.setText(amount);
        paymentViewHolder.billNo.setText(billNo);
        paymentViewHolder.pendingAmount.setText(payment.getPendingPrice());
        paymentViewHolder.amountStatus.setText(payment.getAmountStatus());
        paymentViewHolder.paymentStatus.setText(payment.getPaymentStatus());

    }
}
