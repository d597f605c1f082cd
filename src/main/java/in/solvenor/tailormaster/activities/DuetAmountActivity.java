/*
 * Lists customers with CustomerBillsAdapter for a date range that starts as the current month.
 * bindViews must run first: it binds the views, fills both date fields, and copies them into
 * fromDate and toDate, the shared range each loadDuetAmounts call hands to the adapter. Tapping a
 * date field opens a picker but reloads nothing. The filter button copies both fields into the
 * range, then reloads only if both are non-empty, parse, and are in order. A swipe refresh reloads
 * with whatever the range holds.
 */
package in.solvenor.tailormaster.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.solvenor.tailormaster.R;

import app.adapter.CustomerBillsAdapter;
import app.common.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DuetAmountActivity extends BaseActivity {

  private EditText fromDateField, toDateField;
  private ImageView filterButton;
  private LinearLayout emptyView;
  private SwipeRefreshLayout refreshLayout;
  RecyclerView resultsList;
  private String fromDate, toDate;
  private String logTag = "TAILORMASTER_RESPONSE";
  private Context context = this;

  /**
   * Uses the same dd/MM/yyyy pattern the filter parses, in the default locale.
   */
  public static String firstDayOfMonth() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    Date firstDay = calendar.getTime();
    SimpleDateFormat dateFormat =
        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    return dateFormat.format(firstDay);
  }

  public static String lastDayOfMonth() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    // getActualMaximum gives the month's real length, e.g. 28 or 29 for February depending on the
    // year.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    Date lastDay = calendar.getTime();
    SimpleDateFormat dateFormat =
        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    return dateFormat.format(lastDay);
  }

  /**
   * Fetches every customer unfiltered and builds a new adapter with the current fromDate and
   * toDate; the empty view and the list swap visibility on an empty result.
   */
  private void loadDuetAmounts() {
    ArrayList customerList = getDatabase().getAllCustomers();
    AppUtils.logDebug(logTag, "Customer_List : " + customerList);
    AppUtils.logDebug(logTag, "Customer_Listsize : " + customerList.size());
    emptyView.setVisibility(customerList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    resultsList.setVisibility(customerList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
    // Layout Manager
    RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
    resultsList.setLayoutManager(manager);
    // Adapter
    RecyclerView.Adapter adapter = new CustomerBillsAdapter(context, customerList,fromDate,toDate);
    resultsList.setAdapter(adapter);
    // After a swipe the spinner is showing, so isRefreshing is true and this calls
    // setRefreshing(false). Calls from onCreate or the filter find it false and leave it alone.
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(!refreshLayout.isRefreshing());
    }
  }

  private void bindViews() {
    filterButton = (ImageView) findViewById(R.id.btn_showfilter);
    fromDateField = (EditText) findViewById(R.id.etFromDate);
    toDateField = (EditText) findViewById(R.id.etToDate);


    // Not focusable but clickable, so a tap reaches the click listener that opens the picker
    // rather than bringing up the keyboard.
    fromDateField.setFocusable(false);
    fromDateField.setClickable(true);
    toDateField.setFocusable(false);
    toDateField.setClickable(true);
    emptyView = (LinearLayout) findViewById(R.id.llEmpty);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlReports);
    resultsList = (RecyclerView) findViewById(R.id.rcv_due_amount);
    fromDateField.setText("" + firstDayOfMonth());
    toDateField.setText("" + lastDayOfMonth());

    // Seeds the shared range from the prefilled text before the first load.
    fromDate = fromDateField.getText().toString().trim();
    toDate = toDateField.getText().toString().trim();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_duet_amount);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ab.setTitle(getString(R.string.title_due_amount));
    }
    bindViews();
    loadDuetAmounts();
    fromDateField.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showDatePicker(context, fromDateField);
          }
        });
    toDateField.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showDatePicker(context, toDateField);
          }
        });
    refreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            loadDuetAmounts();
          }
        });

    filterButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The range is updated before validation, so empty or out-of-order text still replaces
            // fromDate and toDate and is what a later swipe refresh uses.
            fromDate = fromDateField.getText().toString().trim();
            toDate = toDateField.getText().toString().trim();
            AppUtils.logDebug(logTag, "fromDate: " + fromDate);
            AppUtils.logDebug(logTag, "toDate: " + toDate);
            if (fromDate.isEmpty() || toDate.isEmpty()) {
              Toast.makeText(
                      context, "Please enter both From and To dates", Toast.LENGTH_LONG)
                  .show();
              return;
            }
            // Convert dates to Date objects and compare
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
              Date startDate = sdf.parse(fromDate);
              Date endDate = sdf.parse(toDate);
              if (startDate != null && endDate != null) {
                // after is strict, so equal From and To dates count as valid.
                if (startDate.after(endDate)) {
                  Toast.makeText(
                          context,
                          "To date must be greater than From date",
                          Toast.LENGTH_LONG)
                      .show();
                } else {
                  loadDuetAmounts();
                }
              } else {
                Toast.makeText(context, "Invalid date format", Toast.LENGTH_LONG).show();
              }
            } catch (ParseException e) {
              e.printStackTrace();
              Toast.makeText(context, "Error parsing dates", Toast.LENGTH_LONG).show();
            }
          }
        });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      super.onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
