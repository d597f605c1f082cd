/*
 * Read-only list of measurements: each row shows a MeasureItem's name and stored value as text,
 * with no listeners and no editing. The constructor's list is used directly, so its size and
 * contents when RecyclerView asks decide what appears.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import app.model.MeasureItem;

import java.util.ArrayList;

public class MeasureListAdapter extends RecyclerView.Adapter {
    private String tag = "MEASURES_LIST_ADAPTER";
    private ArrayList measures;

    public MeasureListAdapter(ArrayList currentlist){
        this.measures = currentlist;
    }
    @Override
    public MeasureListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_measure_list, parent, false);

        return new MeasureListViewHolder(view);
    }

    @Override
    public int getItemCount() { return measures.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeasureListViewHolder viewHolder = (MeasureListViewHolder) holder;
        bindMeasure(viewHolder, position);

    }
    public void bindMeasure(MeasureListViewHolder viewHolder, int position) {
        MeasureItem measureItem = (MeasureItem) measures.get(position);
        viewHolder.nameView.setText(measureItem.getName());
        // Shows the value string as stored, with no unit or formatting added.
        viewHolder.measurementView.setText(measureItem.getValue());
    }

    public class MeasureListViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Looked up once per holder, so each bind only sets the two texts.
         */
        TextView nameView, measurementView;
        public MeasureListViewHolder(View itemView)
        {
            super(itemView);
            nameView =  itemView.findViewById(R.id.tv_Name);
            measurementView = itemView.findViewById(R.id.tv_Measurement);
        }

    }
}
