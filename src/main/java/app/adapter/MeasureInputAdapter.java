/*
 * Works like the icon version but without icons: a list of named text fields, each edit written
 * straight into its MeasureItem, with missing or cleared values stored as "0". joinValues reads
 * the items, not the views, so it includes edits made in rows that are no longer on screen.
 * Per-position view types and non-recyclable holders keep each field tied to one item.
 */
package app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import app.model.MeasureItem;

import java.util.ArrayList;

public class MeasureInputAdapter extends RecyclerView.Adapter {

    private final ArrayList measures;

    public MeasureInputAdapter(ArrayList measures) {
        this.measures = measures;
    }

    @Override
    public MeasureInputViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_measure_input, parent, false);

        return new MeasureInputViewHolder(view);
    }

    public void bindMeasure( final MeasureInputViewHolder holder, int position) {
        final MeasureItem item = (MeasureItem) this.measures.get(position);
        holder.nameView.setText(item.getName());
        // A null value is stored as "0" as well as shown, so joinValues gives "0" for any bound
        // row that was never edited.
        if (item.getValue() == null) {
            holder.inchesInput.setText("0");
            item.setValue("0");
        } else {
            holder.inchesInput.setText(item.getValue());
        }
        // Focusing the field selects all of its text, so the first keystroke replaces the old
        // value, e.g. typing 5 over 0 gives 5.
        holder.inchesInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.inchesInput.setSelection(0,holder.inchesInput.getText().length());
                }
            }
        });
        // Attached after the initial setText, so only user edits, not the bind itself, reach
        // item.setValue.
        holder.inchesInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String value;
                // An emptied field saves "0" to the item even though the field stays blank on
                // screen.
                if (holder.inchesInput.getText().toString().isEmpty()) {
                    value = "0";
                } else {
                    value = holder.inchesInput.getText().toString();
                }
                item.setValue(value);
            }


            public void afterTextChanged(Editable editable) {
            }
        });
    }


    @Override
    public int getItemCount() {
        return this.measures.size();
    }


    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a recycled holder is never offered to a different row.
        return position;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MeasureInputViewHolder viewHolder = (MeasureInputViewHolder) holder;
        bindMeasure(viewHolder, position);

    }

    /**
     * Joins values in list order with commas: 32, 0 and 14.5 give "32,0,14.5". With no measures,
     * the result is empty. An item never bound can still add "null".
     */
    public String joinValues() {
        String result = "";
        for (int i = 0; i <= this.measures.size() - 1; i++) {
            MeasureItem measure = (MeasureItem) this.measures.get(i);
            result += measure.getValue() + ",";
        }
         return result.isEmpty() ? result : result.substring(0, result.length() - 1);
    }

    class MeasureInputViewHolder extends RecyclerView.ViewHolder {

        final EditText inchesInput;
        final TextView nameView;


        MeasureInputViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tvName);
            this.inchesInput = view.findViewById(R.id.etInches);
            // Stops this holder from being recycled, so its text watcher keeps writing to the one
            // item it was bound to.
            setIsRecyclable(false);
        }
    }
}
