/*
 * Shows one cloth's stored measurements and notes for a customer. On creation it inflates the
 * layout and binds its views. It then loads the customer, cloth detail and cloth records by the
 * ids in the fragment arguments, fills the note fields, and switches the pocket section and neck
 * label by gender. The stored comma-separated measure string is split into customValues, which is
 * padded when it holds 11 or 13 values. getMaleMeasures or getFemaleMeasures then copies
 * customValues by index onto labelled items, so customValues must be filled before the adapter is
 * built.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.MeasureListAdapter;
import app.common.AppUtils;
import app.database.DatabaseHelper;
import app.model.MeasureItem;
import in.solvenor.tailormaster.R;

public class MeasureFragment extends BaseFragment {

  /**
   * Used only as the log tag for the debug message in onCreateView.
   */
  private String TAG = "SEWING_MACHINE_FRAGMENT";
  ImageView arrowButton, arrowSubButton;
  LinearLayout hiddenView, hiddenSubView;
  CardView cardView, subCardView;
  private FloatingActionButton fabCommon;
  RecyclerView measureList;
  /**
   * Read from the "quick" and "quickCloth" arguments; a missing key reads as false.
   */
  private boolean quick, quickCloth;
  private TextView totalPocket, pocketNotes, sleeveNotes, collarNotes, otherNotes, sleeveType, neckLabel;
  private LinearLayout pocketLayout;
  /**
   * Measure strings in display order, matched to list items by index. It stays null when the cloth
   * has no stored measures, and then the items are built without values.
   */
  private ArrayList customValues;
  MeasureListAdapter adapter;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    // Inflated without attaching to container, because the fragment host attaches the returned
    // view itself.
    rootView = inflater.inflate(R.layout.fragment_measure_entry_editor, container, false);
    setToolbarTitle(getString(R.string.title_sewing_machine));
    // getArguments() must be non-null, so this fragment has to be created with an argument bundle.
    quick = getArguments().getBoolean("quick");
    quickCloth = getArguments().getBoolean("quickCloth");
    // Must run before the listeners below, since the arrow views are null until bound.
    bindViews();
    arrowButton.setOnClickListener(view -> toggleHiddenView(view));
    arrowSubButton.setOnClickListener(view -> toggleHiddenSubView(view));

    // A missing "cid" or "clid" key reads as 0.
    customer = getCustomerById(getArguments().getInt("cid"));
    clothDetail = getClothDetailById(getArguments().getInt("clid"));
    clothInfo = getClothById(getArguments().getInt("clid"));
    // Writes clothInfo back through the database singleton before its measures are checked.
    DatabaseHelper.getInstance(requireContext()).updateCloth(clothInfo); // Updating the Clothinfo

    // When measures exist, the detail is fetched again and copied into the text fields. Otherwise
    // the fields keep their layout defaults.
    boolean noMeasure = getDatabase().hasNoMeasure(clothInfo.getClothId());
    if(!noMeasure){
      clothDetail = getClothDetailById(getArguments().getInt("clid"));
      totalPocket.setText(clothDetail.getTotalPocket());
      pocketNotes.setText(clothDetail.getPocketNotes());
      sleeveNotes.setText(clothDetail.getSleeveNotes());
      collarNotes.setText(clothDetail.getCollarNotes());
      otherNotes.setText(clothDetail.getOtherNotes());
      // A null or empty sleeve type is shown as "-".
      sleeveType.setText(clothDetail.getSleeveType() != null && clothDetail.getSleeveType().length() > 0 ? clothDetail.getSleeveType() : "-");
    }

    // Compares against the localized male string, so getGender() must be non-null; any other value
    // takes the neck branch.
    if (customer.getGender().equals(getString(R.string.male))) {
      pocketLayout.setVisibility(View.VISIBLE);
      neckLabel.setText(getString(R.string.collar));
    } else {
      pocketLayout.setVisibility(View.GONE);
      neckLabel.setText(getString(R.string.neck));
    }

    // The regex also strips spaces around each comma, e.g. "38 , 32,40" gives ["38", "32", "40"].
    if (clothDetail.getMeasures() != null && clothDetail.getMeasures().length() > 0) {
      ArrayList<String> list = new ArrayList<String>(Arrays.asList(clothDetail.getMeasures().split("\\s*,\\s*")));
      // Two stored lengths are expanded to full item counts. With 13 values, a "0" is placed
      // before index 5 and before index 7, which gives 15 entries, and nine trailing zeros bring
      // it to 24, the size of the male list. With 11 values, a "0" before index 8 gives 12, and
      // nine zeros bring it to 21, the size of the female list.
      if (list.size()==13 || list.size() == 11) {
        customValues = new ArrayList<>();
        for(int i=0; i<list.size(); i++) {
          // The zero is added before the stored value at that index. So for 13 values the stored
          // value at 5 moves to position 6, and the one at 7 lands at position 9 behind a new zero
          // at 8.
          if((list.size()==13 && i==5) || (list.size()==13 && i==7) || (list.size()==11 && i==8)) {
            customValues.add("0");
          }
          customValues.add(list.get(i));
          // Checked on the last index only, so the nine zeros are appended exactly once, after all
          // stored values.
          if(i==list.size()-1){
            for(int j=0; j<9; j++){
              customValues.add("0");
            }
          }
        }
        AppUtils.logDebug(TAG,"New Elements Added Successfully.");
      } else {
        // Any other count is used as stored. Items past the last stored value are left without a
        // value.
        customValues = new ArrayList<String>(Arrays.asList(clothDetail.getMeasures().split("\\s*,\\s*")));
      }
    }

    // Both builders read customValues, so this has to follow the padding above. The gender test
    // matches the one that sets the pocket layout.
    adapter = new MeasureListAdapter(customer.getGender().equals(getString(R.string.male)) ? getMaleMeasures() : getFemaleMeasures());
    measureList.setAdapter(adapter);

    return rootView;
  }

  /**
   * findItem returns null for an item the menu lacks, so the menu must define all three ids.
   */
  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem item = menu.findItem(R.id.action_search);
    item.setVisible(false);

    MenuItem settings = menu.findItem(R.id.action_settings);
    settings.setVisible(false);

    menu.findItem(R.id.action_grid).setVisible(false);
  }

  /**
   * Each cast must match the view type in fragment_measure_entry_editor.
   */
  void bindViews() {

    cardView = (CardView) findViewById2(R.id.cv_Card);
    hiddenView = (LinearLayout) findViewById2(R.id.hidden_view);
    arrowButton = (ImageView) findViewById2(R.id.arrow_button);

    subCardView = (CardView) findViewById2(R.id.cv_SubCard);
    hiddenSubView = (LinearLayout) findViewById2(R.id.hidden_subview);
    arrowSubButton = (ImageView) findViewById2(R.id.arrow_Subbutton);

    pocketLayout = (LinearLayout) findViewById2(R.id.linPocket);
    pocketNotes = (TextView) findViewById2(R.id.tvPocketNotes);
    totalPocket = (TextView) findViewById2(R.id.tvTotalPocket);
    sleeveNotes = (TextView) findViewById2(R.id.tvSleeveNotes);
    sleeveType = (TextView) findViewById2(R.id.tvSleevetype);
    neckLabel = (TextView) findViewById2(R.id.tvNeck);
    collarNotes = (TextView) findViewById2(R.id.tvCollarNotes);
    otherNotes = (TextView) findViewById2(R.id.tvOtherNotes);

    measureList = (RecyclerView) findViewById2(R.id.rvMeasureList);
    // The floating button belongs to the activity rather than this layout, and it is hidden while
    // this screen shows.
    fabCommon = getActivity().findViewById(R.id.fabCommon);
    fabCommon.setVisibility(View.GONE);

  }

  /**
   * The current visibility decides the direction. The arrow then shows expand-more when collapsed
   * and expand-less when expanded.
   */
  private void toggleHiddenView(View view) {
    if (hiddenView.getVisibility() == View.VISIBLE) {

      // Animate the card while the section collapses or expands.
      TransitionManager.beginDelayedTransition(cardView, new AutoTransition());
      hiddenView.setVisibility(View.GONE);
      arrowButton.setImageResource(R.drawable.ic_expand_more);
    } else {
      // The transition has to begin before the visibility change so the change is animated.
      TransitionManager.beginDelayedTransition(cardView, new AutoTransition());
      hiddenView.setVisibility(View.VISIBLE);
      arrowButton.setImageResource(R.drawable.ic_expand_less);
    }
  }

  /**
   * Works the same way as toggleHiddenView, for the sub card and its own arrow.
   */
  private void toggleHiddenSubView(View view) {
    if (hiddenSubView.getVisibility() == View.VISIBLE) {

      // Animate the card while the section collapses or expands.
      TransitionManager.beginDelayedTransition(subCardView, new AutoTransition());
      hiddenSubView.setVisibility(View.GONE);
      arrowSubButton.setImageResource(R.drawable.ic_expand_more);
    } else {
      TransitionManager.beginDelayedTransition(subCardView, new AutoTransition());
      hiddenSubView.setVisibility(View.VISIBLE);
      arrowSubButton.setImageResource(R.drawable.ic_expand_less);
    }
  }

  /**
   * The 21 items are in a fixed order, and an item's position is the index of the customValues
   * entry it receives.
   */
  private ArrayList getFemaleMeasures() {
    ArrayList<MeasureItem> list = new ArrayList<MeasureItem>();
    list.add(new MeasureItem(getString(R.string.chest), R.drawable.ic_chest_female));
    list.add(new MeasureItem(getString(R.string.waist), R.drawable.ic_waist_female));
    list.add(new MeasureItem(getString(R.string.seat), R.drawable.ic_seat_female));
    list.add(new MeasureItem(getString(R.string.shirt_length), R.drawable.ic_shirt_length_female));
    list.add(new MeasureItem(getString(R.string.arm_length), R.drawable.ic_arm_length_female));
    list.add(new MeasureItem(getString(R.string.neck), R.drawable.ic_neck_female));
    list.add(new MeasureItem(getString(R.string.hip), R.drawable.ic_hip_female));
    list.add(new MeasureItem(getString(R.string.polo_shirt_length), R.drawable.ic_polo_shirt_length_female));
    list.add(new MeasureItem(getString(R.string.half_shoulder), R.drawable.ic_half_shoulder_female));
    list.add(new MeasureItem(getString(R.string.shoulder_width), R.drawable.ic_shoulder_width_female));
    list.add(new MeasureItem(getString(R.string.wrist), R.drawable.ic_wrist_female));
    list.add(new MeasureItem(getString(R.string.biceps), R.drawable.ic_biceps_female));
    list.add(new MeasureItem(getString(R.string.thigh), R.drawable.ic_thigh_female));
    list.add(new MeasureItem(getString(R.string.above_knee), R.drawable.ic_above_knee_female));
    list.add(new MeasureItem(getString(R.string.below_knee), R.drawable.ic_below_knee_female));
    list.add(new MeasureItem(getString(R.string.calf), R.drawable.ic_calf_female));
    list.add(new MeasureItem(getString(R.string.ankle), R.drawable.ic_ankle_female));
    list.add(new MeasureItem(getString(R.string.crotch_to_knee), R.drawable.ic_crotch_to_knee_female));
    list.add(new MeasureItem(getString(R.string.knee_to_calf), R.drawable.ic_knee_to_calf_female));
    list.add(new MeasureItem(getString(R.string.calf_to_ankle), R.drawable.ic_calf_to_ankle_female));
    list.add(new MeasureItem(getString(R.string.waist_to_ankle), R.drawable.ic_waist_to_ankle_female));

    // Copies up to the shorter of the two lists. Extra values are ignored, and items past the last
    // value keep no value.
    if(customValues!=null && !customValues.isEmpty()){
      for(int i=0; i<list.size() && i<customValues.size(); i++){
        list.get(i).setValue((String)customValues.get(i));
      }
    }
    return list;
  }

  /**
   * The 24 items are in a fixed order. Index 0 is labelled neck, while the screen's own label
   * reads collar for men.
   */
  private ArrayList getMaleMeasures() {
    ArrayList<MeasureItem> list = new ArrayList<MeasureItem>();

    list.add(new MeasureItem(getString(R.string.neck), R.drawable.ic_collar_male));
    list.add(new MeasureItem(getString(R.string.chest), R.drawable.ic_chest_male));
    list.add(new MeasureItem(getString(R.string.waist), R.drawable.ic_waist_male));
    list.add(new MeasureItem(getString(R.string.seat), R.drawable.ic_seat_male));
    list.add(new MeasureItem(getString(R.string.shirt_length), R.drawable.ic_shirt_length_male));
    list.add(new MeasureItem(getString(R.string.half_shoulder), R.drawable.ic_half_shoulder_male));
    list.add(new MeasureItem(getString(R.string.shoulder_width), R.drawable.ic_shoulder_width_male));
    list.add(new MeasureItem(getString(R.string.arm_length), R.drawable.ic_arm_length_male));
    list.add(new MeasureItem(getString(R.string.biceps), R.drawable.ic_biceps_male));
    list.add(new MeasureItem(getString(R.string.wrist), R.drawable.ic_wrist_male));
    list.add(new MeasureItem(getString(R.string.inseam), R.drawable.ic_inseam_male));

    list.add(new MeasureItem(getString(R.string.hip), R.drawable.ic_hip_male));
    list.add(new MeasureItem(getString(R.string.coat_sleeve_length), R.drawable.ic_coat_sleeve_length_male));
    list.add(new MeasureItem(getString(R.string.sleeve_length_for_suit), R.drawable.ic_suit_sleeve_length_male));
    list.add(new MeasureItem(getString(R.string.jacket_length), R.drawable.ic_suit_jacket_length_male));
    list.add(new MeasureItem(getString(R.string.thigh), R.drawable.ic_thigh_male));
    list.add(new MeasureItem(getString(R.string.above_knee), R.drawable.ic_above_knee_male));
    list.add(new MeasureItem(getString(R.string.below_knee), R.drawable.ic_below_knee_male));
    list.add(new MeasureItem(getString(R.string.calf), R.drawable.ic_calf_male));
    list.add(new MeasureItem(getString(R.string.ankle), R.drawable.ic_ankle_male));
    list.add(new MeasureItem(getString(R.string.crotch_to_knee), R.drawable.ic_crotch_to_knee_male));
    list.add(new MeasureItem(getString(R.string.knee_to_calf), R.drawable.ic_knee_to_calf_male));
    list.add(new MeasureItem(getString(R.string.calf_to_ankle), R.drawable.ic_calf_to_ankle_male));
    list.add(new MeasureItem(getString(R.string.waist_to_ankle), R.drawable.ic_waist_to_ankle_male));

    // Same index copy as the female list. A padded 13-value string fills all 24 items, with
    // positions 5 and 8 set to "0".
    if(customValues!=null && !customValues.isEmpty()){
      for(int i=0; i<list.size() && i<customValues.size(); i++){
        list.get(i).setValue((String)customValues.get(i));
      }
    }

   return list;
  }



}
