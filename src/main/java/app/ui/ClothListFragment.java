/*
 * Lists the clothes of one customer, taken from the "id" argument, in a RecyclerView inside a
 * swipe-to-refresh layout, and shows an empty view when there are none. reloadClothList reads the
 * list from the database again and sets a new ClothAdapter. It runs after the first layout, on
 * each swipe and whenever an adapter reports a change through dataChangeListener. The activity's
 * shared button opens AddClothFragment for this customer, and a one-time prompt points at it. Back
 * collapses an open search before leaving the screen.
 */
package app.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.ClothAdapter;
import app.database.DataChangeListener;
import app.view.SpaceItemDecoration;
import in.solvenor.tailormaster.R;
import app.ui.prompt.PromptBuilder;

import java.util.ArrayList;

public class ClothListFragment extends BaseFragment {

    private FloatingActionButton actionFab;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView clothList;
    private ClothAdapter clothAdapter;
    private ArrayList clothes;
    private SearchView searchView;
    private String tag = "ClothListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloth_list, container, false);

        customer = getCustomerById(getArguments().getInt("id"));

        setToolbarTitle(customer.getName());
        clothes = getDatabase().getClothsByCustomerId(customer.getCustomerId());

        setupViews();
        // Posting runs the first load after the current layout pass, not inside onCreateView.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                reloadClothList();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadClothList();
            }
        });

        // The prompt shows while the preference stored under the button's id reads true; clicking
        // it stores false, so it does not appear again.
        if (getBooleanPreference(String.valueOf(actionFab.getId()))) {
            createPromptView(actionFab, R.string.add_cloth, R.string.tap_to_add_new_cloth, new PromptBuilder.PromptListener() {
                @Override
                public void onClick(PromptBuilder promptBuilder, int position) {
                    putBooleanPreference(String.valueOf(actionFab.getId()), false);
                }
            }).show();
        }
        actionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // These flags mark the add flow started from the customer's list rather than the
                // quick flow; the customer id goes under "id".
                bundle.putBoolean("quick", false);
                bundle.putBoolean("quickCloth", true);
                bundle.putInt("id", customer.getCustomerId());
                removePreference("tempClothId");
                replaceFragment(new AddClothFragment(), bundle);
            }
        });
        return rootView;
    }

    /**
     * The same listener is given to each new adapter, so a change made from a row reloads the
     * whole list.
     */
    private final DataChangeListener dataChangeListener = new DataChangeListener() {
        @Override
        public void onDataChanged() {
            reloadClothList();
        }
    };

    /**
     * A new adapter is built on each call, so the list starts again from its first row.
     */
    private void reloadClothList() {
        ArrayList tempList = getDatabase().getClothsByCustomerId(customer.getCustomerId());
        clothes = getDatabase().getClothsByCustomerId(customer.getCustomerId());
        // The empty view and the list swap visibility on the row count; INVISIBLE keeps the space
        // of the hidden one in the layout.
        emptyView.setVisibility(tempList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        refreshLayout.setVisibility(tempList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        clothAdapter = new ClothAdapter(this, tempList, dataChangeListener);
        clothList.setAdapter(clothAdapter);
        // Stops the spinner after a swipe; on other reloads it is not running and nothing changes.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    void setupViews() {
        actionFab = (FloatingActionButton) getActivity().findViewById(R.id.fabCommon);
        actionFab.setVisibility(View.VISIBLE);
        actionFab.setImageResource(R.drawable.ic_add);
        emptyView = (LinearLayout) findViewById2(R.id.llEmpty);
        refreshLayout = (SwipeRefreshLayout) findViewById2(R.id.srlCloth);
        clothList = (RecyclerView) findViewById2(R.id.rvCloths);
        clothList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Converts 60 dp to pixels for this screen's density, e.g. 120 px at a density of 2.0, for
        // the spacing given to SpaceItemDecoration.
        int offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        clothList.addItemDecoration(new SpaceItemDecoration(offsetPx));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_grid).setVisible(false);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.cloth_name));
        // Submitting a query only scrolls to the top; text changes return false and are not
        // handled here.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                clothList.smoothScrollToPosition(0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Each menu preparation collapses a search that was left open.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so that its key listener gets Back; the listener is set again
        // on each resume.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back collapses an open search first, otherwise leaves the list
                            if (!searchView.isIconified()) {
                                // with a typed query setIconified alone only clears the text
                                searchView.setQuery("", false);
                                searchView.setIconified(true);
                            } else {
                                getParentFragmentManager().popBackStack();
                            }
                            // Consuming Back here stops the activity from handling it a second
                            // time.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

}
