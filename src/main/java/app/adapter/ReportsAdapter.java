/*
 * Shows a list of report cards built from two parallel arrays, titles and icons, and opens a
 * report screen when a card is tapped. The click handler compares the card's displayed title with
 * fixed English strings to choose DuetAmountActivity or IncomeActivity; any other title does
 * nothing. The row count comes from titles alone.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;
import in.solvenor.tailormaster.activities.DuetAmountActivity;
import in.solvenor.tailormaster.activities.IncomeActivity;

public class ReportsAdapter extends RecyclerView.Adapter {
    private String tag = "TAILORMASTER_RESPONSE";
    private Context context;
    int[] icons;
    String[] titles;
    public ReportsAdapter(Context ctx, String[] titles, int[] icons){
        context = ctx;
        this.titles =  titles;
        this.icons =  icons;
    }
    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.row_due_reports, parent, false));
    }

    @Override
    public int getItemCount() {
        // icons[position] is read for each title, so icons needs at least titles.length entries or
        // binding throws ArrayIndexOutOfBoundsException.
        return titles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportViewHolder viewHolder = (ReportViewHolder) holder;
        bindReport(viewHolder, position);
    }
    public void bindReport(ReportViewHolder viewHolder, int position){
        viewHolder.titleView.setText(titles[position]);
        viewHolder.iconView.setImageResource(icons[position]);

        // The whole card is the click target, and the title is read from the view at click time.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Matching uses the shown text, so a title that differs in case, spacing or
                // language from "Duet Amount" or "Income" opens nothing.
                if(viewHolder.titleView.getText().equals("Duet Amount")){
                    // Started from the adapter's context with a plain explicit Intent and no
                    // extras.
                    context.startActivity(new Intent(context, DuetAmountActivity.class));

                }
                else if(viewHolder.titleView.getText().equals("Income")){
                    context.startActivity(new Intent(context, IncomeActivity.class));
                }
            }
        });

    }
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout imageContainer;
        CardView cardView;
        ImageView arrowView;

        public ReportViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            iconView =  itemView.findViewById(R.id.image_logo);
            cardView =  itemView.findViewById(R.id.customer_cardlist);
            imageContainer = itemView.findViewById(R.id.relativeImage);
            arrowView =  itemView.findViewById(R.id.image_logo_arrow);
        }
    }
}
