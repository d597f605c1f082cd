/*
 * Lets the user pick a body type for a cloth from seven picture radio buttons and saves the picked
 * value at once. onCreateView reads the customer id cid and cloth id clid from the arguments,
 * loads the records, then gives each button a value tag and picture by the customer's gender,
 * checking the one equal to the stored value. Every later selection change writes that tag through
 * updateBmi. The shared done button pops the back stack, further back when the screen was reached
 * from a quick flow, and then clears the temporary ids held in preferences.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.ClothDetail;
import in.solvenor.tailormaster.R;

public class BmiFragment extends BaseFragment implements View.OnClickListener {

    private FloatingActionButton fabDone;

    private RadioGroup bmiRadioGroup;
    private RadioButton bmiOption1;
    private RadioButton bmiOption2;
    private RadioButton bmiOption3;
    private RadioButton bmiOption4;
    private RadioButton bmiOption5;
    private RadioButton bmiOption6;
    private RadioButton bmiOption7;

    /**
     * onClick tests isQuickCloth before isQuick, so the quick cloth path wins when both are set.
     */
    private boolean isQuick;
    private boolean isQuickCloth;

    /**
     * Saves the selected measurement value to the database for the current cloth.
     */
    private void saveMeasurement(String value) {
        // Only the cloth id and the BMI value are filled in the ClothDetail handed to updateBmi.
        ClothDetail cloth = new ClothDetail();
        cloth.setClothId(clothDetail.getClothId());
        cloth.setBmi(value);

        getDatabase().updateBmi(cloth);
    }

    /**
     * The tag holds the value saved on selection; the button is checked only when the stored BMI
     * is non-empty and equal to value.
     */
    private void setupBmiOption(RadioButton option, String value, int drawable) {
        option.setTag(value);
        option.setBackgroundResource(drawable);
        boolean isSet = false;
        if (clothDetail.getBmi() != null && !clothDetail.getBmi().equals("")) {
            isSet = clothDetail.getBmi().equals(value);
        }
        option.setChecked(isSet);
    }

    private void setupBmiOptions() {
        // Any gender other than the male string gets the women's set of values and pictures.
        if (customer.getGender()
                .equals(getString(R.string.male))) {
            setupBmiOption(bmiOption1, "18", R.drawable.bmi_men_1);
            setupBmiOption(bmiOption2, "21", R.drawable.bmi_men_2);
            setupBmiOption(bmiOption3, "23.5", R.drawable.bmi_men_3);
            setupBmiOption(bmiOption4, "24.5", R.drawable.bmi_men_4);
            setupBmiOption(bmiOption5, "26.5", R.drawable.bmi_men_5);
            setupBmiOption(bmiOption6, "31.5", R.drawable.bmi_men_6);
            setupBmiOption(bmiOption7, "37", R.drawable.bmi_men_7);
        } else {
            setupBmiOption(bmiOption1, "17", R.drawable.bmi_women_1);
            setupBmiOption(bmiOption2, "18", R.drawable.bmi_women_2);
            setupBmiOption(bmiOption3, "20", R.drawable.bmi_women_3);
            setupBmiOption(bmiOption4, "22.5", R.drawable.bmi_women_4);
            setupBmiOption(bmiOption5, "24", R.drawable.bmi_women_5);
            setupBmiOption(bmiOption6, "32", R.drawable.bmi_women_6);
            setupBmiOption(bmiOption7, "35", R.drawable.bmi_women_7);
        }
    }

    /**
     * Hides the search, settings and grid menu items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each item must exist in the host activity's menu, since findItem returns null otherwise.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
        item = menu.findItem(R.id.action_grid);
        item.setVisible(false);
    }

    /**
     * Return the Fragment's user-interface view hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bmi, container, false);
        setToolbarTitle(getString(R.string.body_mass_index));
        bindViews(); // binds the views

        // Missing boolean keys read as false and missing int keys as 0; the arguments Bundle
        // itself must be set.
        isQuick = getArguments().getBoolean("quick");
        isQuickCloth = getArguments().getBoolean("quickCloth");

        customer = getCustomerById(getArguments().getInt("cid"));
        clothInfo = getClothById(getArguments().getInt("clid"));
        // Both the cloth and its measurements are looked up by the same clid.
        clothDetail = getClothDetailById(getArguments().getInt("clid"));

        // Must follow the loads above, and runs before the change listener is attached, so
        // checking the stored option here does not save it again.
        setupBmiOptions();

        bmiRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton option;
                // Maps the checked id to its button; any other id, including the clear state,
                // saves nothing.
                switch (checkedId) {
                    case R.id.rb1:
                        option = bmiOption1;
                        break;
                    case R.id.rb2:
                        option = bmiOption2;
                        break;
                    case R.id.rb3:
                        option = bmiOption3;
                        break;
                    case R.id.rb4:
                        option = bmiOption4;
                        break;
                    case R.id.rb5:
                        option = bmiOption5;
                        break;
                    case R.id.rb6:
                        option = bmiOption6;
                        break;
                    case R.id.rb7:
                        option = bmiOption7;
                        break;
                    default:
                        return;
                }
                saveMeasurement(option.getTag()
                        .toString());
            }
        });

        fabDone.setOnClickListener(this); // OnClickListener Reference

        return rootView; // returning rootView
    }

    /**
     * Binds views to variables.
     */
    void bindViews() {
        // The done button is the activity's shared fab rather than part of rootView, so its icon
        // is reset here.
        fabDone = (FloatingActionButton) requireActivity().findViewById(R.id.fabCommon);
        fabDone.setImageResource(R.drawable.ic_done);
        bmiRadioGroup = (RadioGroup) findViewById2(R.id.rgBMI);
        bmiOption1 = (RadioButton) findViewById2(R.id.rb1);
        bmiOption2 = (RadioButton) findViewById2(R.id.rb2);
        bmiOption3 = (RadioButton) findViewById2(R.id.rb3);
        bmiOption4 = (RadioButton) findViewById2(R.id.rb4);
        bmiOption5 = (RadioButton) findViewById2(R.id.rb5);
        bmiOption6 = (RadioButton) findViewById2(R.id.rb6);
        bmiOption7 = (RadioButton) findViewById2(R.id.rb7);
    }

    @Override
    public void onClick(View v) {
        // With back-stack entries A, B, C, D, the quick cloth path pops B through D inclusive, the
        // quick path pops A through D, and otherwise only D is popped.
        if (v.getId() == fabDone.getId()) {
            if (isQuickCloth) {
                if (getParentFragmentManager().getBackStackEntryCount() <= 0) return;
                removePreference("tempClothId");
                getParentFragmentManager().popBackStack(getParentFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (isQuick) {
                if (getParentFragmentManager().getBackStackEntryCount() <= 0) return;
                removePreference("tempCustId");
                removePreference("tempClothId");
                getParentFragmentManager().popBackStack(getParentFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            } else getParentFragmentManager().popBackStack();
        }
    }
}
