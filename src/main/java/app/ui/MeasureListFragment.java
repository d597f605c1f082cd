/*
 * Shows one customer's measurements for one cloth as editable, icon-labelled items in a
 * RecyclerView and writes them back to the database. onCreateView reads the customer id, the cloth
 * id and the two quick-mode flags from the arguments. It then splits the stored comma-separated
 * measures, widens 13- and 11-value strings, and prefills a male or female item list whose
 * positions line up with the stored values. The "isList" preference picks a linear list with
 * spacing or a two-column grid, and the menu toggle flips that preference and swaps layout,
 * decoration and adapter together. The activity's floating button saves the shown adapter's values
 * and then moves on or goes back.
 */
package app.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.IconMeasureAdapter;
import app.adapter.MeasureInputAdapter;
import app.common.AppUtils;
import app.model.ClothDetail;
import app.model.MeasureItem;
import app.view.SpaceItemDecoration;
import in.solvenor.tailormaster.R;

public class MeasureListFragment extends BaseFragment {

    /**
     * Set from the "quick" argument; together with quickClothMode it picks the button icon and
     * makes a save continue to the cloth detail screen instead of going back.
     */
    private boolean quickMode;
    private boolean quickClothMode;
    /**
     * Spacing built from 60 dp converted to pixels, attached only while the list layout is shown;
     * every layout switch must add or remove it together with the layout manager.
     */
    private SpaceItemDecoration spacingDecoration;
    private RecyclerView recyclerView;
    private IconMeasureAdapter listAdapter;
    private MeasureInputAdapter gridAdapter;
    /**
     * Stored measures as strings, index-aligned with the item lists; stays null when the cloth has
     * no stored measures, in which case no item gets setValue.
     */
    private ArrayList savedValues;
    /**
     * The activity's floating button, not a view inside rootView, so its icon and click listener
     * are set anew each time this view is created.
     */
    private FloatingActionButton fab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_measurement_list, container, false);
        setToolbarTitle(getString(R.string.title_measurement));
        // Bundle.getBoolean returns false for a missing key, so both modes are off unless the
        // caller sets them; getArguments() must not be null here.
        quickMode = getArguments().getBoolean("quick");
        quickClothMode = getArguments().getBoolean("quickCloth");
        // Must follow the two flag reads, since initViews picks the button icon from them.
        initViews();
        // getInt gives 0 for a missing key. The detail and the cloth are both looked up by the
        // same "clid" value.
        customer = getCustomerById(getArguments().getInt("cid"));
        clothDetail = getClothDetailById(getArguments().getInt("clid"));
        clothInfo = getClothById(getArguments().getInt("clid"));

        // A null or empty measures string leaves savedValues null. The split pattern also trims
        // spaces around commas, so "10 , 12" gives "10" and "12".
        if (clothDetail.getMeasures() != null && clothDetail.getMeasures().length() > 0) {
            ArrayList currentValues = new ArrayList<>(
                    Arrays.asList(clothDetail.getMeasures().split("\\s*,\\s*")));
            // Only 13 and 11 values are widened. Tracing 13 values v0..v12: a "0" goes before v5
            // and before v7, then nine zeros follow v12, giving 13 + 2 + 9 = 24 values, the length
            // of the male list. Tracing 11 values: a "0" goes before v8, then nine zeros, giving
            // 11 + 1 + 9 = 21, the length of the female list.
            if(currentValues.size() == 13 || currentValues.size() == 11) {
                savedValues = new ArrayList<>();
                //0,0,21,0,32,12,0,11,22,33,0,0,0
                for (int i = 0; i < currentValues.size(); i++){
                     // The zero is added before the stored value at that index, so that value and
                     // all later ones move one slot further on.
                     if (currentValues.size() == 13){
                        if (i == 5 || i == 7) savedValues.add("0");
                     }else{
                         if (i == 8) savedValues.add("0");
                     }
                    savedValues.add(currentValues.get(i));
                    // Padding runs once, right after the last stored value is appended, so the
                    // nine zeros always end the list.
                    if(i == (currentValues.size() - 1)){
                        for (int j = 0; j < 9; j++){
                            savedValues.add("0");
                        }
                    }

                }
                AppUtils.logDebug("TailorMaster", "New Elements Added Successfully.");

            }else{
                // Any other count is kept as stored. The fill loops below read one saved value per
                // item; items past the last saved value are left without one.
                savedValues = new ArrayList<>(
                        Arrays.asList(clothDetail.getMeasures().split("\\s*,\\s*")));
            }
        }
        // Both adapters share one item list, so values typed in one mode are there in the other.
        // Saving reads the adapter currently shown, chosen by the same "isList" preference.
        ArrayList items = customer.getGender().equals(getString(R.string.male)) ?
                        createMaleItems() :
                        createFemaleItems();
        // Both adapters are built up front so the menu toggle can swap between them without
        // rebuilding the items.
        listAdapter = new IconMeasureAdapter(items);
        gridAdapter = new MeasureInputAdapter(items);
        recyclerView.setAdapter(getBooleanPreference("isList") ? listAdapter : gridAdapter);
        // The keyboard is hidden before saving, and isBack is true, so outside the quick modes the
        // fragment is popped after the save.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                saveMeasurements(rootView, true);

            }
        });
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search and settings are hidden on this screen.
        MenuItem item = menu.findItem(R.id.action_search);
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setVisible(false);
        item.setVisible(false);

        // The icon reflects the current mode: ic_grid_off while the list is shown, ic_grid_on
        // while the grid is shown.
        menu.findItem(R.id.action_grid)
                .setVisible(true)
                .setIcon(ResourcesCompat
                        .getDrawable(getResources(),
                                getBooleanPreference("isList") ?
                                        R.drawable.ic_grid_off :
                                        R.drawable.ic_grid_on,
                                null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_grid) {
            // The preference still holds the old mode here. Leaving the grid adds the spacing and
            // a linear layout; leaving the list removes the spacing and restores the two-column
            // grid, so the decoration is never attached twice.
            if (!getBooleanPreference("isList")) {
                recyclerView.addItemDecoration(spacingDecoration);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                recyclerView.removeItemDecoration(spacingDecoration);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
            }
            // Flipped only after the layout change, and every read below sees the new mode, so the
            // icon and adapter match the layout just set.
            putBooleanPreference("isList", !getBooleanPreference("isList"));
            item.setIcon(ResourcesCompat
                    .getDrawable(getResources(),
                            getBooleanPreference("isList") ?
                                    R.drawable.ic_grid_off :
                                    R.drawable.ic_grid_on,
                            null));
            // Setting the adapter again makes the RecyclerView create item views from the newly
            // chosen adapter over the same items.
            recyclerView.setAdapter(getBooleanPreference("isList") ? listAdapter : gridAdapter);
        }

        // super is called for every item, including the grid toggle after it has been handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    private ArrayList createFemaleItems() {
        ArrayList<MeasureItem> items = new ArrayList<>();

        // Item order is storage order: the value at index i of the stored string fills item i, and
        // saving writes them back in this order, so inserting or reordering items shifts which
        // measure each stored number belongs to.
        items.add(new MeasureItem(getString(R.string.chest),
                R.drawable.ic_chest_female));
        items.add(new MeasureItem(getString(R.string.waist),
                R.drawable.ic_waist_female));
        items.add(new MeasureItem(getString(R.string.seat),
                R.drawable.ic_seat_female));
        items.add(new MeasureItem(getString(R.string.shirt_length),
                R.drawable.ic_shirt_length_female));
        items.add(new MeasureItem(getString(R.string.arm_length),
                R.drawable.ic_arm_length_female));
        items.add(new MeasureItem(getString(R.string.neck),
                R.drawable.ic_neck_female));
        items.add(new MeasureItem(getString(R.string.hip),
                R.drawable.ic_hip_female));
        items.add(new MeasureItem(getString(R.string.polo_shirt_length),
                R.drawable.ic_polo_shirt_length_female));
        items.add(new MeasureItem(getString(R.string.half_shoulder),
                R.drawable.ic_half_shoulder_female));
        items.add(new MeasureItem(getString(R.string.shoulder_width),
                R.drawable.ic_shoulder_width_female));
        items.add(new MeasureItem(getString(R.string.wrist),
                R.drawable.ic_wrist_female));
        items.add(new MeasureItem(getString(R.string.biceps),
                R.drawable.ic_biceps_female));
        items.add(new MeasureItem(getString(R.string.thigh),
                R.drawable.ic_thigh_female));
        items.add(new MeasureItem(getString(R.string.above_knee),
                R.drawable.ic_above_knee_female));
        items.add(new MeasureItem(getString(R.string.below_knee),
                R.drawable.ic_below_knee_female));
        items.add(new MeasureItem(getString(R.string.calf),
                R.drawable.ic_calf_female));
        items.add(new MeasureItem(getString(R.string.ankle),
                R.drawable.ic_ankle_female));
        items.add(new MeasureItem(getString(R.string.crotch_to_knee),
                R.drawable.ic_crotch_to_knee_female));
        items.add(new MeasureItem(getString(R.string.knee_to_calf),
                R.drawable.ic_knee_to_calf_female));
        items.add(new MeasureItem(getString(R.string.calf_to_ankle),
                R.drawable.ic_calf_to_ankle_female));
        items.add(new MeasureItem(getString(R.string.waist_to_ankle),
                R.drawable.ic_waist_to_ankle_female));

        // Fills only as far as the shorter of the two lists; saved values beyond the last item are
        // ignored.
        if (savedValues != null && !savedValues.isEmpty()) {
            for (int x = 0; x < items.size() && x < savedValues.size(); x++) {
                items.get(x).setValue((String) savedValues.get(x));
            }
        }

        return items;
    }

    private ArrayList createMaleItems() {
        ArrayList<MeasureItem> items = new ArrayList<>();

        // Neck comes first here while chest comes first in the female list, so the same stored
        // index means a different measure for each gender.
        items.add(new MeasureItem(getString(R.string.neck),
                R.drawable.ic_collar_male));
        items.add(new MeasureItem(getString(R.string.chest),
                R.drawable.ic_chest_male));
        items.add(new MeasureItem(getString(R.string.waist),
                R.drawable.ic_waist_male));
        items.add(new MeasureItem(getString(R.string.seat),
                R.drawable.ic_seat_male));
        items.add(new MeasureItem(getString(R.string.shirt_length),
                R.drawable.ic_shirt_length_male));
        items.add(new MeasureItem(getString(R.string.half_shoulder),
                R.drawable.ic_half_shoulder_male));
        items.add(new MeasureItem(getString(R.string.shoulder_width),
                R.drawable.ic_shoulder_width_male));
        items.add(new MeasureItem(getString(R.string.arm_length),
                R.drawable.ic_arm_length_male));
        items.add(new MeasureItem(getString(R.string.biceps),
                R.drawable.ic_biceps_male));
        items.add(new MeasureItem(getString(R.string.wrist),
                R.drawable.ic_wrist_male));
        items.add(new MeasureItem(getString(R.string.inseam),
                R.drawable.ic_inseam_male));
        items.add(new MeasureItem(getString(R.string.hip),
                R.drawable.ic_hip_male));
        items.add(new MeasureItem(getString(R.string.coat_sleeve_length),
                R.drawable.ic_coat_sleeve_length_male));
        items.add(new MeasureItem(getString(R.string.sleeve_length_for_suit),
                R.drawable.ic_suit_sleeve_length_male));
        items.add(new MeasureItem(getString(R.string.jacket_length),
                R.drawable.ic_suit_jacket_length_male));
        items.add(new MeasureItem(getString(R.string.thigh),
                R.drawable.ic_thigh_male));
        items.add(new MeasureItem(getString(R.string.above_knee),
                R.drawable.ic_above_knee_male));
        items.add(new MeasureItem(getString(R.string.below_knee),
                R.drawable.ic_below_knee_male));
        items.add(new MeasureItem(getString(R.string.calf),
                R.drawable.ic_calf_male));
        items.add(new MeasureItem(getString(R.string.ankle),
                R.drawable.ic_ankle_male));
        items.add(new MeasureItem(getString(R.string.crotch_to_knee),
                R.drawable.ic_crotch_to_knee_male));
        items.add(new MeasureItem(getString(R.string.knee_to_calf),
                R.drawable.ic_knee_to_calf_male));
        items.add(new MeasureItem(getString(R.string.calf_to_ankle),
                R.drawable.ic_calf_to_ankle_male));
        items.add(new MeasureItem(getString(R.string.waist_to_ankle),
                R.drawable.ic_waist_to_ankle_male));


        // Same prefill as the female list: at most the smaller of 24 and savedValues.size() items
        // get a value.
        if (savedValues != null && !savedValues.isEmpty()) {
            for (int x = 0; x < items.size() && x < savedValues.size(); x++) {
                items.get(x).setValue((String) savedValues.get(x));
            }
        }

        return items;
    }

    void initViews() {
        // Converts 60 dp to pixels for the current screen and truncates the result; at a density
        // of 2.0 this gives 120 pixels.
        int displayPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60,
                getResources().getDisplayMetrics());
        spacingDecoration = new SpaceItemDecoration(displayPadding);
        recyclerView = (RecyclerView) findViewById2(R.id.rvMeasureList);

        // Matches the starting layout to the stored mode; the spacing is added only for the list,
        // the same rule the menu toggle keeps.
        if (getBooleanPreference("isList")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(spacingDecoration);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2,
                    GridLayoutManager.VERTICAL, false));
        }

        fab = getActivity().findViewById(R.id.fabCommon);
        // An arrow icon in either quick mode and a done icon otherwise, matching whether a save
        // moves on to the next screen or finishes here.
        fab.setImageResource(quickMode || quickClothMode ? R.drawable.ic_arrow : R.drawable.ic_done);

    }


    public void saveMeasurements(final View root, boolean isBack) {

        // A fresh detail carries only the two ids and the measures, with the ids taken from
        // clothInfo rather than from clothDetail.
        ClothDetail measureDetail = new ClothDetail();
        measureDetail.setCustomerId(clothInfo.getCustomerId()); // Set it as CID
        measureDetail.setClothId(clothInfo.getClothId()); // Set it as CLID
        // Reads the adapter shown now, chosen by the same preference as the display. The replace
        // turns every "null" substring of the joined text into "0", so "12,null,30" is saved as
        // "12,0,30".
        measureDetail.setMeasures((getBooleanPreference("isList") ? listAdapter.joinValues() : gridAdapter.joinValues())
                .replace("null", "0")); // Set as measurement string

        getDatabase().updateMeasures(measureDetail);
        // The snackbar is anchored to the view passed in as root, and it is shown after the update
        // call returns.
        showSnackbarAt(root, getString(R.string.title_measurement) + " " + getString(R.string.updated));
        // Quick modes continue to ClothDetailFragment with the same customer and cloth ids and
        // flags. Otherwise the screen goes back only when isBack is set.
        if (quickClothMode || quickMode) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("quick", quickMode);
            bundle.putBoolean("quickCloth", quickClothMode);
            bundle.putInt("cid", clothInfo.getCustomerId());
            bundle.putInt("clid", clothInfo.getClothId());
            replaceFragment(new ClothDetailFragment(), bundle);
        } else if (isBack) {
            getParentFragmentManager().popBackStack();
        }
    }
}
