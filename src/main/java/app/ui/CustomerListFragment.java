/*
 * Shows the stored customers in a scrolling list, with pull-to-refresh, a name-or-phone search, a
 * banner ad, and an add button that opens NewCustomerFragment. refreshCustomers reloads from the
 * database on each resume and swipe, switches between the empty view and the list, and installs a
 * new adapter. When no customers exist and the "FirstBackupCheck" preference is set, it asks for
 * storage permissions and then offerBackupRestore, which can copy a chosen backup file over the
 * database file. bindViews fills the view fields that every other method reads, so onCreateView
 * calls it first.
 */
package app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.solvenor.tailormaster.R;
import in.solvenor.tailormaster.activities.MainActivity;
import in.solvenor.tailormaster.activities.SettingsActivity;
import app.adapter.CustomerListAdapter;
import app.model.Customer;
import app.ui.prompt.PromptBuilder;
import app.view.SpaceItemDecoration;
import app.common.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display a list of customers
 * {@link in.solvenor.tailormaster.activities.MainActivity}
 * {@link app.ui.NewCustomerFragment}
 */

public class CustomerListFragment extends BaseFragment {
    private FloatingActionButton fabAdd;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AdView adView;
    /**
     * Replaced by refreshCustomers on each reload; the search and close listeners push new data
     * into whichever adapter is current.
     */
    private CustomerListAdapter adapter;
    /**
     * Set by refreshCustomers; only its size is read, to choose between the empty view and the
     * list.
     */
    private ArrayList customers;
    /**
     * Assigned in onPrepareOptionsMenu and read by the back-key listener installed in onResume.
     */
    private SearchView searchView;



   /**
    * Starts Mobile Ads initialization and loads one banner request; the view is GONE when
    * isNetworkAvailable reports no network, but the request is still made.
    */
   private void setupAds() {

        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
               @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AppUtils.logDebug("SettingsActivity", "AdmobAdmob Initialized.");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.loadAd(adRequest);

    }

    /**
     * Function to filter customers based on filter string
     *
     * @param customersList Customers array list
     * @param filter        Filter string
     * @return Customers array list
     */
    private ArrayList filterCustomers(ArrayList customersList, String filter) {
        // The name test is case-insensitive because both sides are lowercased, while the phone
        // test is a plain substring match. For example, filter "ra" matches the name "Ravi", and
        // "98" matches the phone "9876543210". An empty filter matches every customer, since
        // contains("") is true. Input order is kept.
        ArrayList filteredCustomers = new ArrayList<>();
        Customer tempCustomer;
        String name;
        String phone;
        for (int i = 0; i < customersList.size(); i++) {
            tempCustomer = (Customer) customersList.get(i);
            name = tempCustomer.getName().toLowerCase();
            phone = tempCustomer.getPhone();
            if (name.contains(filter.toLowerCase()) || phone.contains(filter))
                filteredCustomers.add(tempCustomer);
        }
        return filteredCustomers;
    }
    /**
     * Function to load the customers from database
     */
    private void refreshCustomers() {
        // Two reads are made: this local list is what the adapter shows, and the field read next
        // only decides which view is visible.
        ArrayList customers = getDatabase().getAllCustomers();
        this.customers = getDatabase().getAllCustomers();
        // The offer runs only for an empty list while the preference is true; offerBackupRestore
        // sets it false, so after permissions are checked it is not made again.
        if (this.customers.size() == 0 && getBooleanPreference("FirstBackupCheck")) {
            Dexter
                    .withActivity(getActivity())
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                            // Continuing the request lets the system permission dialog appear
                            // without a rationale screen first.
                            token.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The report is not examined, so the restore offer follows the check
                            // whatever the user chose.
                            offerBackupRestore();
                        }

                    }).check();
        }
        // Exactly one of the empty view and the list is visible, depending on whether any customer
        // was read.
        emptyView.setVisibility(this.customers.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        refreshLayout.setVisibility(this.customers.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        // A new adapter on every reload also drops any search filter that was applied to the old
        // one.
        adapter = new CustomerListAdapter(this, customers);
        recyclerView.setAdapter(adapter);
        // The spinner is stopped only when a swipe started it; setRefreshing(!true) passes false.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(!refreshLayout.isRefreshing());
        }
    }

    /**
     * Function to offer restoring the database from a backup
     */
    private void offerBackupRestore() {
        // The preference is cleared before looking for backups, so even when none are found the
        // offer is not repeated.
        putBooleanPreference("FirstBackupCheck", false);
        File backupDir;
        CharSequence[] backups;
        // Android 10 and older read a fixed folder on shared storage; newer versions use the path
        // from mediaBackupPath.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            backupDir = new File("/storage/emulated/0/TailorMaster/Backup");
        else
            backupDir = new File(mediaBackupPath());

        // If the folder is missing or cannot be listed, the list is empty, so no snackbar is shown.
        if (backupDir.list() != null)
            backups = backupDir.list();
        else
            backups = new CharSequence[0];
        final File backupFolder = backupDir;
        final ArrayAdapter backupAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, backups);
        if (backupAdapter.getCount() > 0) {
            // The snackbar stays for 20000 ms, that is 20 seconds, and carries a Restore action
            // that opens the backup chooser.
            Snackbar msgBar = Snackbar.make(rootView, "Backup found.", 20000);
            msgBar.setAction(getString(R.string.restore), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setAdapter(backupAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String filename = (String) backupAdapter.getItem(which);
                            // The last four characters are dropped and ".bak" is appended, so
                            // "data.bak" stays "data.bak" and "data.txt" becomes "data.bak".
                            String backupFile = filename.substring(0, filename.length() - 4);
                            try {
                                String in = String.format("%s.bak", backupFile);
                                // The target is the app's database file named by
                                // R.string.tailor_master; its contents are overwritten with the
                                // backup's bytes.
                                File sd = getContext().getDatabasePath(getString(R.string.tailor_master));
                                File data = new File(backupFolder, in);
                                FileChannel src = new FileInputStream(data).getChannel();
                                FileChannel dst = new FileOutputStream(sd).getChannel();
                                // Copies the whole source, from position 0 up to its size, into
                                // the database file.
                                dst.transferFrom(src, 0, src.size());
                                src.close();
                                dst.close();
                                // Re-reading from the database after the copy makes the list show
                                // the restored customers; the dialog is dismissed only on success.
                                refreshCustomers();
                                dialog.dismiss();
                                showSnackbar(getString(R.string.restore_successfully));
                            } catch (IOException e) {
                                // On failure, the dialog stays open and the failure is shown.
                                e.printStackTrace();
                                showSnackbar(getString(R.string.restore_failed));
                            }
                        }
                    });
                    builder.setTitle("Select Backup");
                    AlertDialog backupDialog = builder.create();
                    backupDialog.show();

                }
            });
            msgBar.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews looks views up through findViewById2, so the inflated layout is assigned to
        // rootView first.
        rootView = inflater.inflate(R.layout.fragment_customer_list, container, false);
        setToolbarTitle(getString(R.string.title_customer));

        bindViews();
        // While MainActivity.openNewCustomer is set, the screen goes straight to
        // NewCustomerFragment and skips the prompt, ads and listeners; the flag is not reset here.
        if (MainActivity.openNewCustomer) {
            replaceFragment(new NewCustomerFragment(), new Bundle());
        } else {
            // The preference is keyed by the add button's view id, so the prompt keeps appearing
            // until it is clicked, which stores false.
            if (getBooleanPreference(String.valueOf(fabAdd.getId())))
                createPromptView(fabAdd, R.string.title_new_customer, R.string.tap_to_add_new_customer, new PromptBuilder.PromptListener() {
                    @Override
                    public void onClick(PromptBuilder prompt, int state) {
                        putBooleanPreference(String.valueOf(fabAdd.getId()), false);
                    }
                }).show();

            setupAds();

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshCustomers();
                }
            });

            fabAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored temporary customer and cloth ids are removed before
                    // NewCustomerFragment opens.
                    removePreference("tempCustId");
                    removePreference("tempClothId");
                    replaceFragment(new NewCustomerFragment(), new Bundle());
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {

        // adView is still null if the fragment is destroyed before bindViews ran.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    void bindViews() {
        // The button comes from the activity layout, not from this fragment's view, and
        // EditClothFragment uses the same id, so each screen sets its own icon and click listener.
        fabAdd = getActivity().findViewById(R.id.fabCommon);
        fabAdd.setImageResource(R.drawable.ic_add);

        emptyView = (LinearLayout) findViewById2(R.id.llEmpty);

        refreshLayout = (SwipeRefreshLayout) findViewById2(R.id.srlCustomers);

        recyclerView = (RecyclerView) findViewById2(R.id.rvCustomers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // 60 dp converted to pixels for the current screen; at a density of 3.0 that is 180 px,
        // which is passed to SpaceItemDecoration.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));

        adView = (AdView) findViewById2(R.id.adViewCustomers);

    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        // On this screen the grid action is hidden while settings and search are shown.
        menu.findItem(R.id.action_grid).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(true);

        MenuItem itemSearch = menu.findItem(R.id.action_search);
        itemSearch.setVisible(true);

        MenuItem itemSettings = menu.findItem(R.id.action_settings);
        itemSearch.setVisible(true);

        itemSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CustomerListFragment.this.startActivity(new Intent(getContext(), SettingsActivity.class));

                // Returning false leaves the normal menu-item handling to run after the activity
                // is started.
                return false;
            }
        });


        searchView = (SearchView) itemSearch.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        // Settings is hidden while search is expanded, and the close listener shows it again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.findItem(R.id.action_settings).setVisible(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                menu.findItem(R.id.action_settings).setVisible(true);
                // The list shown again is the full one, not the last search's result.
                adapter.updateCustomers(getDatabase().getAllCustomers());
                return false;
            }
        });

        // The list is filtered only on submit, each time from a fresh database read; returning
        // true marks the submit as handled, and the list scrolls to its first row.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String filter) {
                ArrayList filteredCustomers = filterCustomers(getDatabase().getAllCustomers(), filter);
                adapter.updateCustomers(filteredCustomers);
                recyclerView.scrollToPosition(0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default behaviour, so the list
                // does not change until submit.
                return false;
            }
        });

        // Each time the menu is prepared, an expanded search is collapsed back to its icon.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes customers added or changed on other screens appear here.
        refreshCustomers();
        if (adView != null)
            adView.resume();
        // The root view takes focus so that key events reach the listener set on it.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the release of Back is handled: it collapses an open search, and
                    // otherwise finishes the whole activity. Other keys return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!searchView.isIconified()) {
                            // with a typed query setIconified alone only clears the text
                            searchView.setQuery("", false);
                            searchView.setIconified(true);
                        } else {
                            getActivity().finish();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
