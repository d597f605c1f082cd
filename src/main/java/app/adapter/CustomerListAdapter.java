/*
 * Lists customers with photo, name and phone, and sends row actions back to the owning
 * CustomerListFragment: opening the customer's cloth list, editing, calling after a confirm
 * dialog, and deleting. updateCustomers brings the shared customers list in line with a new one in
 * three passes (remove, insert, reorder), issuing a separate notify call for each change so
 * RecyclerView can animate it. Deletion goes through two nested listener classes that reach the
 * fragment's database and the adapter's list. The photo folder depends on the platform version.
 */
package app.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import app.common.AppUtils;
import app.common.StorageDirs;
import app.model.ClothRecord;
import app.model.Customer;
import app.ui.ClothListFragment;
import app.ui.CustomerListFragment;
import app.ui.EditCustomerFragment;

import java.io.File;
import java.util.ArrayList;

public class CustomerListAdapter extends RecyclerView.Adapter {
    private  final String tag = "Customers_Adapter";
    final CustomerListFragment fragment;
    final ArrayList customers;
    /**
     * Position of the last bound row. The next position is compared against it to pick slide-up
     * for a higher position and slide-down otherwise; starting at -1 makes the first bind slide
     * up.
     */
    private int selectedPosition = -1;

    final String clothImagesPath;
    /**
     * Fixed shared-storage folder used on Android 10 (Q) and below; newer versions read from
     * clothImagesPath under the app's external media root.
     */
    final String legacyClothImagesPath   =  "/storage/emulated/0/TailorMaster/ClothImages";

    public CustomerListAdapter(CustomerListFragment fragment, ArrayList customers) {
        this.fragment = fragment;
        this.customers = customers;
        this.clothImagesPath = StorageDirs.getExternalMediaRoot(fragment.getContext()) + "/TailorMaster/ClothImages";
    }
    /**
     * The order of passes matters. Removing first leaves only customers the new list keeps,
     * inserting next places each new customer at its target index, and reordering last moves the
     * survivors into place. Matching uses Customer equality through contains and indexOf. Example:
     * current [A,B,C], updated [C,A,D]. Removal gives [A,C], insertion adds D at 2 giving [A,C,D],
     * and reordering moves A from 0 to 1, giving [C,A,D].
     */
    public void updateCustomers(ArrayList updatedCustomers) {
        removeMissingCustomers(updatedCustomers);
        addNewCustomers(updatedCustomers);
        reorderCustomers(updatedCustomers);
    }

    private void addNewCustomers(ArrayList updatedCustomers) {
        // Walks the new list forward, so every earlier target slot is already filled when a later
        // index is used for an insert.
        for (int targetIndex = 0, count = updatedCustomers.size(); targetIndex < count; targetIndex++) {
            Customer updatedCustomer = (Customer) updatedCustomers.get(targetIndex);
            if (!customers.contains(updatedCustomer)) {
                insertCustomer(targetIndex, updatedCustomer);
            }
        }
    }

    private void reorderCustomers(ArrayList updatedCustomers) {
        // Walks from the last target index down to 0, moving each customer from where it now sits
        // to its target and reporting each move.
        for (int targetIndex = updatedCustomers.size() - 1; targetIndex >= 0; targetIndex--) {
            Customer updatedCustomer = (Customer) updatedCustomers.get(targetIndex);
            int currentIndex = customers.indexOf(updatedCustomer);
            if (currentIndex >= 0 && currentIndex != targetIndex) {
                moveCustomer(currentIndex, targetIndex);
            }
        }
    }

    private void removeMissingCustomers(ArrayList updatedCustomers) {
        // Iterates backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int currentIndex = customers.size() - 1; currentIndex >= 0; currentIndex--) {
            if (!updatedCustomers.contains(customers.get(currentIndex))) {
                removeCustomer(currentIndex);
            }
        }
    }

    private void insertCustomer(int targetIndex, Customer customer) {
        customers.add(targetIndex, customer);
        notifyItemInserted(targetIndex);
    }

    private void moveCustomer(int fromPosition, int toPosition) {
        // Removing and then re-adding at toPosition leaves the customer exactly at toPosition,
        // which is the move notifyItemMoved reports.
        Customer customer = (Customer) customers.remove(fromPosition);
        customers.add(toPosition, customer);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void removeCustomer(int position) {
        customers.remove(position);
        notifyItemRemoved(position);
    }
    public void bindCustomer(final CustomerViewHolder viewHolder, int position) {
        // The direction is chosen before selectedPosition is updated, so the comparison is against
        // the previously bound row.
        Animation animation = position > selectedPosition ? fragment.createSlideUpAnimation() : fragment.createSlideDownAnimation();
        viewHolder.itemView.startAnimation(animation);
        // Records this row as the reference for the next bind's animation direction.
        selectedPosition = viewHolder.getBindingAdapterPosition();

        final Customer customer = (Customer) customers.get(position);
        viewHolder.nameView.setText(customer.getName());
        viewHolder.phoneView.setText(customer.getPhone());
        File file;
        // The photo file name is the customer's photo field in both cases; only the folder changes
        // with the SDK level.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            file = new File(legacyClothImagesPath  + File.separator +  customer.getPhoto());
        else
            file = new File(clothImagesPath + File.separator + customer.getPhoto());

        AppUtils.logDebug(tag,"getCustomerPhoto : " + customer.getPhoto());

        // If no file exists the photo view shows the default icon. An empty image name makes the
        // path the folder itself, which can exist, so the inner check falls back to it too.
        if (file.exists()) {
            if (customer.getPhoto().isEmpty()) {
                viewHolder.photoView.setImageResource(R.drawable.ic_user_profile);
            } else
            {
                AppUtils.logDebug(tag,"file : " + file.getPath());
                // Decodes the image at full size; decodeFile returns null if the file is not a
                // readable image.
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getPath());
                viewHolder.photoView.setImageBitmap(myBitmap);
            }
        } else {
            viewHolder.photoView.setImageResource(R.drawable.ic_user_profile);
        }
        // Tapping the row body opens ClothListFragment with the customer id under key "id"; the
        // edit button below passes the same key to EditCustomerFragment.
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", customer.getCustomerId());

                fragment.replaceFragment(new ClothListFragment(), bundle);
            }
        });
        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The call only starts after the user taps OK. The dialog has no negative button,
                // so closing it any other way places no call.
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                builder.setIcon(R.drawable.ic_local_phone);
                builder.setTitle(fragment.getString(R.string.call) + " " + customer.getPhone());
                builder.setMessage(fragment.getString(R.string.call_charged));
                builder.setPositiveButton(fragment.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        fragment.callPhone(customer.getPhone());
                    }
                });

                builder.show();
            }
        });
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", customer.getCustomerId());

                fragment.replaceFragment(new EditCustomerFragment(), bundle);
            }
        });
        // The listener keeps the holder so that the list position is read when deletion is
        // confirmed, not when the row was bound.
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, customer, viewHolder));
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_customer, parent, false);

        return new CustomerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the RecyclerView pool only hands a recycled
        // holder to a row at the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomerViewHolder viewHolder = (CustomerViewHolder) holder;
        bindCustomer(viewHolder, position);
    }

    static class DeleteClickListener implements View.OnClickListener {
        final CustomerViewHolder holder;
        final CustomerListAdapter adapter;
        final Customer customer;

        DeleteClickListener(CustomerListAdapter adapter, Customer customer, CustomerViewHolder holder) {
            this.adapter = adapter;
            this.customer = customer;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // The "no" button has a null listener, so choosing it just closes the dialog and
            // nothing is deleted.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getContext());
            builder.setTitle(adapter.fragment.getString(R.string.delete) + " " + customer.getName());
            builder.setIcon(R.drawable.ic_delete);
            builder.setMessage(adapter.fragment.getString(R.string.delete_permanent));
            builder.setPositiveButton(adapter.fragment.getString(R.string.yes), new DeleteConfirmListener(this));
            builder.setNegativeButton(adapter.fragment.getString(R.string.no), null);
            builder.show();
        }

        /**
         * On confirmation, steps run in this order: delete the image of every cloth record of the
         * customer, delete the customer through the database, show a snackbar, then drop the item
         * from the list. The image names come from the customer's cloth records, so they are read
         * before deleteCustomer runs.
         */
        static class DeleteConfirmListener implements DialogInterface.OnClickListener {

            final DeleteClickListener clickListener;

            DeleteConfirmListener(DeleteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                for (ClothRecord cloth : (ArrayList<ClothRecord>) clickListener.adapter.fragment.getDatabase().getClothsByCustomerId(clickListener.customer.getCustomerId())) {
                    clickListener.adapter.fragment.deleteClothImage(cloth.getPhoto());
                }
                clickListener.adapter.fragment.getDatabase().deleteCustomer(clickListener.customer.getCustomerId());
                clickListener.adapter.fragment.showSnackbar(clickListener.adapter.fragment.getString(R.string.customer_deleted));
                // The binding position is read from the holder at confirm time, so it reflects any
                // moves or removals since the row was bound.
                clickListener.adapter.customers.remove(clickListener.holder.getBindingAdapterPosition());
                clickListener.adapter.notifyItemRemoved(clickListener.holder.getBindingAdapterPosition());
                // Also rebinds every row, so the remaining rows get fresh positions and listeners
                // after the removal.
                clickListener.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the row's views once, so each bind only sets values and listeners.
     */
    class CustomerViewHolder extends RecyclerView.ViewHolder {
        final ImageButton callButton;
        final ImageButton deleteButton;
        final ImageButton editButton;
        final LinearLayout content;
        final TextView nameView;
        final TextView phoneView;
        final ImageView photoView;

        CustomerViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.llCustomerContent);
            nameView = view.findViewById(R.id.tvCustomerName);
            phoneView = view.findViewById(R.id.tvCustomerPhone);
            photoView = view.findViewById(R.id.ivCustomerPhoto);
            callButton = view.findViewById(R.id.ibCall);
            editButton = view.findViewById(R.id.ibEdit);
            deleteButton = view.findViewById(R.id.ibDelete);
        }
    }
}
