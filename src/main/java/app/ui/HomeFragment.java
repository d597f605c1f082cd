/*
 * Hosts the tabs for one cloth, namely details, measurements, photo and BMI, in a child container
 * switched by a bottom navigation bar. Each selection creates a new tab fragment, gives it the
 * same "cid" and "clid" bundle, and replaces the content of subContent with it. This screen's own
 * button acts on the current tab: it saves details or measurements with the screen kept open, or
 * starts a photo pick. The activity's shared button is hidden while this screen exists and shown
 * again in onDestroy.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.solvenor.tailormaster.R;

public class HomeFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private FloatingActionButton actionFab;

    /**
     * Holds the tab on screen so onClick can call into it; it is always a newly created instance.
     */
    private Fragment currentFragment;
    /**
     * The same bundle goes to every tab. It has no "quick" flags, so ClothDetailFragment reads
     * them as false and saves without moving to BmiFragment.
     */
    private Bundle fragmentArgs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setupListeners();

        fragmentArgs = new Bundle();
        fragmentArgs.putInt("cid", getArguments().getInt("cid"));
        fragmentArgs.putInt("clid", getArguments().getInt("clid"));

        // The shared activity button is replaced by this screen's own button
        ((FloatingActionButton) getActivity().findViewById(R.id.fabCommon)).hide();

        // The details tab is shown first.
        currentFragment = new ClothDetailFragment();
        showCurrentFragment();

        return rootView;
    }

    void setupListeners() {
        actionFab = (FloatingActionButton) findViewById2(R.id.floatingActionButton);
        actionFab.setOnClickListener(this);
        BottomNavigationView navigationView = (BottomNavigationView) findViewById2(R.id.bottomNavigationMenu);
        navigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((FloatingActionButton) getActivity().findViewById(R.id.fabCommon)).show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_detail:
                currentFragment = new ClothDetailFragment();
                break;
            case R.id.action_measure:
                currentFragment = new MeasureListFragment();
                break;
            case R.id.action_photo:
                currentFragment = new ClothPhotoFragment();
                break;
            case R.id.action_bmi:
                currentFragment = new BmiFragment();
                break;
            default:
                break;
        }
        // The button is hidden on the BMI tab, shows a camera icon on the photo tab, and shows a
        // done icon on the others.
        actionFab.setVisibility(menuItem.getItemId() == R.id.action_bmi ? View.GONE : View.VISIBLE);
        actionFab.setImageResource(menuItem.getItemId() == R.id.action_photo ?
                R.drawable.ic_add_a_photo_white : R.drawable.ic_done);
        showCurrentFragment();
        // Returning true marks the tapped item as selected.
        return true;
    }

    private void showCurrentFragment() {
        currentFragment.setArguments(fragmentArgs);
        // The tab is not added to the back stack, so Back does not step between tabs. It goes in
        // this fragment's own manager, so it leaves with this screen.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.subContent, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void onClick(View v) {
        // The current tab's type picks the action; BMI has none, since the button is hidden there.
        // Snackbars are anchored to this screen's snackBarView, and false keeps the screen open
        // after a save.
        if (v.getId() == R.id.floatingActionButton) {
            if (currentFragment instanceof ClothDetailFragment) {
                hideKeyboard();
                ((ClothDetailFragment)currentFragment).saveCloth(findViewById2(R.id.snackBarView), false);
            }
            if (currentFragment instanceof MeasureListFragment) {
                hideKeyboard();
                ((MeasureListFragment)currentFragment).saveMeasurements(findViewById2(R.id.snackBarView), false);
            }
            if (currentFragment instanceof ClothPhotoFragment) {
                ((ClothPhotoFragment)currentFragment).pickPhoto(findViewById2(R.id.snackBarView));
            }
        }
    }
}
