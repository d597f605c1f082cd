/*
 * Shows a customer's cloth orders, each row with order details, a four-step work status bar and
 * buttons that open other screens or change data. Binding a row normalizes its status, writes the
 * record back through DatabaseHelper and colors the status bar. Tapping the status area opens a
 * dialog whose radio choice updates the record, the database and the bar at once. Copy inserts a
 * new cloth with its measure details and asks the DataChangeListener to reload, while delete
 * removes the image, the database row and the list entry; navigation and database access go
 * through the owning ClothListFragment.
 */
package app.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kofigyan.stateprogressbar.StateProgressBar;

import in.solvenor.tailormaster.R;

import java.util.ArrayList;

import app.common.AppUtils;
import app.database.DataChangeListener;
import app.database.DatabaseHelper;
import app.model.ClothDetail;
import app.model.ClothRecord;
import app.ui.ClothListFragment;
import app.ui.EditClothFragment;
import app.ui.HomeFragment;
import app.ui.MeasureFragment;
import app.ui.MeasureListFragment;
import app.ui.PaymentListFragment;

public class ClothAdapter extends RecyclerView.Adapter<ClothAdapter.ClothViewHolder>{
    /**
     * The owning list screen, which supplies the context, database, snackbar, image deletion and
     * fragment replacement that the row actions use.
     */
    final ClothListFragment fragment;
    /**
     * Raw list whose elements are cast to ClothRecord; delete removes from it directly, while a
     * copy is not added here and reaches the list only when refreshListener reloads it.
     */
    final ArrayList items;
    private final DataChangeListener refreshListener;
    private final String tag = "CLOTH_ADAPTER";

    public ClothAdapter(ClothListFragment fragment, ArrayList items, DataChangeListener listener) {
        this.fragment = fragment;
        this.items = items;
        this.refreshListener = listener;
    }

    /**
     * Seeds a blank measure record for a cloth that has none. The insert must run first, because
     * the measures and bmi writes after it carry only the cloth id and rely on the row it creates.
     */
    private void insertClothRecords(ClothRecord cloth){
        // Each text field is set to an empty string, so the new measure row starts with blank
        // pocket, sleeve, collar and other notes.
        ClothDetail clothDetail = new ClothDetail();
        clothDetail.setCustomerId(cloth.getCustomerId());
        clothDetail.setClothId(cloth.getClothId());
        clothDetail.setTotalPocket("");
        clothDetail.setPocketNotes("");
        clothDetail.setSleeveType("");
        clothDetail.setSleeveNotes("");
        clothDetail.setCollarNotes("");
        clothDetail.setOtherNotes("");
        fragment.getDatabase().insertMeasure(clothDetail);

        // Each update gets a separate object that carries only the cloth id and the one field it
        // writes, first measures and then bmi, both blank.
        ClothDetail clothLength = new ClothDetail();
        clothLength.setClothId(cloth.getClothId());
        clothLength.setMeasures("");
        fragment.getDatabase().updateMeasures(clothLength);

        ClothDetail clothNotes = new ClothDetail();
        clothNotes.setClothId(cloth.getClothId());
        clothNotes.setBmi("");
        fragment.getDatabase().updateBmi(clothNotes);
    }

    /**
     * Holds the row's views; the order of the four state bar labels must match the StateNumber ONE
     * to FOUR that bindCloth picks for each status.
     */
    class ClothViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout clothItemList;
        final LinearLayout clothItemStatus;
        final TextView nameText;
        final TextView billText;
        final TextView priceText;
        final TextView orderDateText;
        final TextView deliveryDateText;
        final ImageButton editButton;
        final ImageButton copyButton;
        final ImageButton measureButton;
        final ImageButton sewingButton;
        final ImageButton paymentButton;
        final ImageButton deleteButton;
        final StateProgressBar statusProgressBar;
        /**
         * Display labels for the bar, written with the same four strings that bindCloth and the
         * dialog compare stored statuses against.
         */
        final String[] statusOptions = {"Pending","Tailoring",  "Completed", "Delivered"};

        ClothViewHolder(View itemView){
            super(itemView);
            clothItemList = (LinearLayout) itemView.findViewById(R.id.cloth_item_list);
            clothItemStatus = (LinearLayout) itemView.findViewById(R.id.cloth_item_status);
            nameText = (TextView) itemView.findViewById(R.id.tvClothName);
            billText = (TextView) itemView.findViewById(R.id.tvClothBill);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            orderDateText = (TextView) itemView.findViewById(R.id.tvOrderDate);
            deliveryDateText = (TextView) itemView.findViewById(R.id.tvDeliveryDate);
            editButton = (ImageButton) itemView.findViewById(R.id.ibEdit);
            copyButton = (ImageButton) itemView.findViewById(R.id.ibCopy);
            measureButton = (ImageButton) itemView.findViewById(R.id.ibMeasure);
            sewingButton = (ImageButton) itemView.findViewById(R.id.ibSewingMachine);
            paymentButton = (ImageButton) itemView.findViewById(R.id.ibPayment);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ibDelete);
            statusProgressBar = (StateProgressBar) itemView.findViewById(R.id.spbStatus);
            statusProgressBar.setStateDescriptionData(statusOptions);
        }
    }

    @NonNull
    @Override
    public ClothViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return new ClothViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cloth, parent, false));
    }

    /**
     * Fills one row and attaches all its listeners; the record and holder are captured final, so
     * each listener acts on the row as it was bound.
     */
    public void bindCloth(final ClothViewHolder holder, int position){
        final ClothRecord cloth = (ClothRecord) items.get(position);
        holder.nameText.setText(cloth.getClothName());
        holder.billText.setText(cloth.getBill());
        // Prefixes a currency sign to the stored price text, so a stored price of 450 shows as
        // that sign followed by 450.
        String priceFormat = "\u20B9" + cloth.getPrice();
        holder.priceText.setText(priceFormat);
        holder.orderDateText.setText(cloth.getOrderDate());
        holder.deliveryDateText.setText(cloth.getDeliveryDate());
        AppUtils.logDebug(tag, "STATEPROGRESSBAR___ : " + cloth.getWorkStatus());

        // "Ongoing" is stored as "Tailoring"
        if(cloth.getWorkStatus().equals("Ongoing")){
            cloth.setWorkStatus("Tailoring");
        }

        AppUtils.logDebug(tag, "RADIOGROUP : " + cloth.getWorkStatus());
        // The record is written back on every bind, whether or not its status changed, so an
        // "Ongoing" value is replaced in the database the first time its row is shown.
        DatabaseHelper.getInstance(fragment.requireContext()).updateCloth(cloth);

        int stateDescriptionColorResId = 0;
        int stateDescriptionTransparentColorResId;
        // Cleared before the switch because only Delivered sets it; without the reset, a holder
        // last bound to a Delivered record would keep every step marked complete.
        holder.statusProgressBar.setAllStatesCompleted(false);
        // Maps the status to a bar step and a solid and transparent color pair: Pending is step
        // one in red, Tailoring step two in orange, Completed step three, and Delivered step four
        // with all steps completed.
        switch (cloth.getWorkStatus()) {
            case "Pending":
                stateDescriptionColorResId = R.color.colorred;
                stateDescriptionTransparentColorResId = R.color.colorredTransparent;
                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                break;
            case "Tailoring":
                stateDescriptionColorResId = R.color.colororange;
                stateDescriptionTransparentColorResId = R.color.colororangeTransparent;
                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                break;
            case "Completed":
                stateDescriptionColorResId = R.color.colormethi;
                stateDescriptionTransparentColorResId = R.color.colormethiTransparent;
                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                break;
            case "Delivered":
                stateDescriptionColorResId = R.color.colorgreen;
                stateDescriptionTransparentColorResId = R.color.colorgreenTransparent;
                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                holder.statusProgressBar.setAllStatesCompleted(true);
                break;
            default:
                stateDescriptionTransparentColorResId = 0;
                break;
        }
        // The solid color paints the step numbers and the current step's description; the
        // transparent one paints the other descriptions and the bar foreground.
        holder.statusProgressBar.setStateNumberForegroundColor(ContextCompat.getColor(fragment.requireContext(), stateDescriptionColorResId));
        holder.statusProgressBar.setStateDescriptionColor(ContextCompat.getColor(fragment.requireContext(), stateDescriptionTransparentColorResId));
        holder.statusProgressBar.setCurrentStateDescriptionColor(ContextCompat.getColor(fragment.requireContext(), stateDescriptionColorResId));
        holder.statusProgressBar.setForegroundColor(ContextCompat.getColor(fragment.requireContext(), stateDescriptionTransparentColorResId));

        // Opens a status dialog built from row_update_status; its four radio buttons are relabeled
        // with the same strings the switch above matches, so a chosen label can be stored
        // unchanged.
        holder.clothItemStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(fragment.requireContext());
                dialog.setContentView(R.layout.row_update_status);
                TextView statusTitle = (TextView) dialog.findViewById(R.id.update_title_status);
                RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
                final RadioButton radioPending = (RadioButton) dialog.findViewById(R.id.radioButton1);
                final RadioButton radioTailoring = (RadioButton) dialog.findViewById(R.id.radioButton2);
                final RadioButton radioCompleted = (RadioButton) dialog.findViewById(R.id.radioButton3);
                final RadioButton radioDelivered = (RadioButton) dialog.findViewById(R.id.radioButton4);

                statusTitle.setText(R.string.status_update);
                radioPending.setVisibility(View.VISIBLE);
                radioPending.setText("Pending");
                radioTailoring.setVisibility(View.VISIBLE);
                radioTailoring.setText("Tailoring");
                radioCompleted.setVisibility(View.VISIBLE);
                radioCompleted.setText("Completed");
                radioDelivered.setVisibility(View.VISIBLE);
                radioDelivered.setText("Delivered");

                // The current status is checked before the change listener is attached, so
                // preselecting it triggers no database write.
                if(cloth.getWorkStatus().equals("Pending")){
                    radioPending.setChecked(true);
                }else if(cloth.getWorkStatus().equals("Tailoring")){
                    radioTailoring.setChecked(true);
                }else if(cloth.getWorkStatus().equals("Completed")){
                    radioCompleted.setChecked(true);
                }else if(cloth.getWorkStatus().equals("Delivered")){
                    radioDelivered.setChecked(true);
                }
                // Each selection at once stores the new status on the record, saves it and
                // repaints this row's bar, without waiting for the dialog to close.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is matched against the four radio button ids; an id outside
                        // them leaves workStatus at whatever any row's dialog last set.
                        switch (checkedId){
                            case R.id.radioButton1: workStatus = radioPending.getText().toString().trim();
                                break;
                            case R.id.radioButton2: workStatus = radioTailoring.getText().toString().trim();
                                break;
                            case R.id.radioButton3: workStatus = radioCompleted.getText().toString().trim();
                                break;
                            case R.id.radioButton4: workStatus = radioDelivered.getText().toString().trim();
                                break;
                        }
                        cloth.setWorkStatus(workStatus);
                        AppUtils.logDebug(tag, "WORKSTATUS : " + workStatus);
                        AppUtils.logDebug(tag, "RADIOGROUP : " + cloth.getWorkStatus());
                        DatabaseHelper.getInstance(fragment.requireContext()).updateCloth(cloth);

                        AppUtils.logDebug(tag, "STATEPROGRESSBAR : " + cloth.getWorkStatus());
                        int currentStateDescriptionColorResId = 0;
                        int stateDescriptionTransparentColorResId;
                        // Same mapping as in bindCloth, applied to the holder captured at bind
                        // time, so only this row's bar changes.
                        holder.statusProgressBar.setAllStatesCompleted(false);
                        switch (cloth.getWorkStatus()) {
                            case "Pending":
                                currentStateDescriptionColorResId = R.color.colorred;
                                stateDescriptionTransparentColorResId = R.color.colorredTransparent;
                                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                                break;
                            case "Tailoring":
                                currentStateDescriptionColorResId = R.color.colororange;
                                stateDescriptionTransparentColorResId = R.color.colororangeTransparent;
                                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                                break;
                            case "Completed":
                                currentStateDescriptionColorResId = R.color.colormethi;
                                stateDescriptionTransparentColorResId = R.color.colormethiTransparent;
                                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                                break;
                            case "Delivered":
                                currentStateDescriptionColorResId = R.color.colorgreen;
                                stateDescriptionTransparentColorResId = R.color.colorgreenTransparent;
                                holder.statusProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                                holder.statusProgressBar.setAllStatesCompleted(true);
                                break;
                            default:
                                stateDescriptionTransparentColorResId = 0;
                                break;
                        }

                        holder.statusProgressBar.setStateNumberForegroundColor(ContextCompat.getColor(fragment.requireContext(), currentStateDescriptionColorResId));
                        holder.statusProgressBar.setStateDescriptionColor(ContextCompat.getColor(fragment.requireContext(), stateDescriptionTransparentColorResId));
                        holder.statusProgressBar.setCurrentStateDescriptionColor(ContextCompat.getColor(fragment.requireContext(), currentStateDescriptionColorResId));
                        holder.statusProgressBar.setForegroundColor(ContextCompat.getColor(fragment.requireContext(), stateDescriptionTransparentColorResId));
                    }
                });
                // Makes the dialog full width and as tall as its content, centered, on a
                // transparent window background so only the layout's own drawing shows.
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(R.color.colorTransparent);
                window.setGravity(Gravity.CENTER);
                dialog.show();
            }
        });

        // Tapping the row body opens HomeFragment with the customer id under "cid" and the cloth
        // id under "clid"; the measure, sewing and payment buttons pass the same two keys.
        holder.clothItemList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cid", cloth.getCustomerId());
                bundle.putInt("clid", cloth.getClothId());
                fragment.replaceFragment(new HomeFragment(), bundle);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives only the cloth id, under the key "id" rather than
                // "clid".
                Bundle bundle = new Bundle();
                bundle.putInt("id", cloth.getClothId());
                fragment.replaceFragment(new EditClothFragment(), bundle);
            }
        });

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy takes every listed field except the photo, which is blanked so that
                // deleting one record's image through deleteClothImage cannot remove the other's;
                // the cloth id is not set on the copy.
                ClothRecord copiedCloth = new ClothRecord();
                copiedCloth.setCustomerId(cloth.getCustomerId());
                copiedCloth.setClothName(cloth.getClothName());
                copiedCloth.setWorkStatus(cloth.getWorkStatus());
                copiedCloth.setBill(cloth.getBill());
                copiedCloth.setPrice(cloth.getPrice());
                copiedCloth.setOrderDate(cloth.getOrderDate());
                copiedCloth.setDeliveryDate(cloth.getDeliveryDate());
                copiedCloth.setPhoto("");

                // Reads the source cloth's measure record and copies its pocket, sleeve, collar,
                // other notes, measures and bmi; no customer or cloth id is set on the copied
                // detail.
                ClothDetail originalDetail = fragment.getDatabase().getMeasureByClothId(cloth.getClothId());
                ClothDetail copiedDetail = new ClothDetail();
                copiedDetail.setTotalPocket(originalDetail.getTotalPocket());
                copiedDetail.setPocketNotes(originalDetail.getPocketNotes());
                copiedDetail.setSleeveType(originalDetail.getSleeveType());
                copiedDetail.setSleeveNotes(originalDetail.getSleeveNotes());
                copiedDetail.setCollarNotes(originalDetail.getCollarNotes());
                copiedDetail.setOtherNotes(originalDetail.getOtherNotes());
                copiedDetail.setMeasures(originalDetail.getMeasures());
                copiedDetail.setBmi(originalDetail.getBmi());
                fragment.getDatabase().insertClothWithMeasure(copiedCloth, copiedDetail);
                // The new record is not added to items, so this callback is what brings the copy
                // into the list.
                refreshListener.onDataChanged();
            }
        });

        holder.measureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Seeds a blank measure record only when the cloth has none, so the
                        // measure list opens with a row to edit and existing measures are left
                        // untouched.
                        if(fragment.getDatabase().hasNoMeasure(cloth.getClothId()))
                            insertClothRecords(cloth);
                        Bundle bundle = new Bundle();
                        bundle.putInt("cid", cloth.getCustomerId());
                        bundle.putInt("clid", cloth.getClothId());
                        fragment.replaceFragment(new MeasureListFragment(), bundle);
                    }
                });

        // Opens MeasureFragment with the same two ids, without the seeding step that the measure
        // button performs.
        holder.sewingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cid", cloth.getCustomerId());
                        bundle.putInt("clid", cloth.getClothId());
                        fragment.replaceFragment(new MeasureFragment(), bundle);
                    }
                });

        holder.paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cid", cloth.getCustomerId());
                bundle.putInt("clid", cloth.getClothId());
                fragment.replaceFragment(new PaymentListFragment(), bundle);
            }
        });

        // Deletion asks for confirmation first; the No button has no listener and only closes the
        // dialog.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext());
                builder.setTitle(fragment.getString(R.string.delete) + " " + cloth.getClothName());
                builder.setIcon(R.drawable.ic_delete);
                builder.setMessage(fragment.getString(R.string.delete_permanent));
                builder.setPositiveButton(fragment.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The image is removed using the record's photo value, then the database
                        // row by cloth id, then the entry in items, and the snackbar confirms it.
                        fragment.deleteClothImage(cloth.getPhoto());
                        fragment.getDatabase().deleteClothByClothId(cloth.getClothId());
                        fragment.showSnackbar(fragment.requireContext().getString(R.string.cloth_deleted));
                        // The adapter position is read when Yes is tapped, not at bind time, so it
                        // points at the row's current place even after earlier rows were removed.
                        items.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(fragment.getString(R.string.no), null);
                builder.show();
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ClothViewHolder holder, int position){
        bindCloth(holder, position);
    }

    /**
     * Returning the position as the view type gives each row its own type, so RecyclerView reuses
     * a holder only for the position it was created for.
     */
    @Override
    public int getItemViewType(int position){
        return position;
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * Written by the status dialog's radio listener and shared by every row's dialog; it holds the
     * last chosen status label and is read straight after being set.
     */
    String workStatus = "";
}
