/*
 * Lists the customers from the database in a RecyclerView through CustomerAdapter, together with a
 * From/To date range. The range starts as the current month and is handed to the adapter on each
 * load; the database call itself takes no dates. The filter button reads the two fields, checks
 * them and reloads, and swipe-to-refresh reloads with whatever fromDate and toDate hold. initViews
 * must run before loadReports, because loadReports uses the views and dates it sets.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.solvenor.tailormaster.R;

import app.adapter.CustomerAdapter;
import app.common.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportActivity extends BaseActivity {
    private RecyclerView reportList;
    private LinearLayout emptyView;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private EditText fromDateField, toDateField;
    private ImageView filterButton;
    private String fromDate, toDate;
    private String logTag = "Report_Activity";

    /**
     * The activity keeps itself as a Context so the anonymous listeners below can pass it to
     * dialogs, toasts and the adapter.
     */
    public ReportActivity() {
        this.context = this;
    }

    /**
     * Copies the current time, moves the day-of-month to 1 and formats the result as dd/MM/yyyy
     * with the device's default locale.
     */
    public static String firstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DATE, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * getActualMaximum gives the length of the current month, such as 30 for April or 29 for a
     * leap February, so the date lands on the real last day.
     */
    public static String lastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * This reloads every customer on each call, then shows either the empty view or the list.
     */
    private void loadReports() {

        ArrayList arrayList = getDatabase().getAllCustomers();


        AppUtils.logDebug(logTag, "arrayList : " + arrayList);
        AppUtils.logDebug(logTag, "arrayList : " + arrayList.size());

        // An empty list shows llEmpty and hides the RecyclerView. INVISIBLE keeps the hidden
        // view's space in the layout.
        emptyView.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        reportList.setVisibility(arrayList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        // A new layout manager and adapter replace the previous ones on every load, instead of
        // updating the existing ones.
        reportList.setLayoutManager(new LinearLayoutManager(context));
        reportList.setAdapter(new CustomerAdapter(context, arrayList, fromDate, toDate));
        // After a swipe, isRefreshing is true and setRefreshing(!true) stops the spinner. Loads
        // started in other ways skip this.
        if (refreshLayout.isRefreshing())
        {
            refreshLayout.setRefreshing(!refreshLayout.isRefreshing());}
    }

    private void initViews() {
        filterButton = (ImageView) findViewById(R.id.btn_showfilter);
        fromDateField = (EditText) findViewById(R.id.etFromDate);
        toDateField = (EditText) findViewById(R.id.etToDate);
        // The field is not focusable but is clickable, so a tap goes to the click listener that
        // opens the date picker instead of the keyboard.
        fromDateField.setFocusable(false);
        fromDateField.setClickable(true);
        toDateField.setFocusable(false);
        toDateField.setClickable(true);
        emptyView = (LinearLayout) findViewById(R.id.llEmpty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlReports);
        reportList = (RecyclerView) findViewById(R.id.rcv_reports);
        fromDateField.setText("" + firstDayOfMonth());
        toDateField.setText("" + lastDayOfMonth());
        // These seed the range for the first loadReports call, before any filter is applied.
        fromDate = fromDateField.getText().toString().trim();
        toDate = toDateField.getText().toString().trim();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_reports));
        initViews();
        loadReports();

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(context, fromDateField);
            }
        });
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(context, toDateField);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReports();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are copied into fromDate and toDate before any check. A range
                // rejected below therefore stays in these fields, and a later swipe refresh passes
                // it to the adapter.
                fromDate = fromDateField.getText().toString().trim();
                toDate = toDateField.getText().toString().trim();

                AppUtils.logDebug(logTag, "fromDate: " + fromDate);
                AppUtils.logDebug(logTag, "toDate: " + toDate);

                if (fromDate.isEmpty() || toDate.isEmpty()) {
                    Toast.makeText(context, "Please enter both From and To dates", Toast.LENGTH_LONG).show();
                    return;
                }

                // Assuming date format is dd/MM/yyyy
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                // SimpleDateFormat is lenient by default, so out-of-range text such as day 32
                // rolls into the next month instead of throwing.
                try {
                    Date from = sdf.parse(fromDate);
                    Date to = sdf.parse(toDate);

                    if (from != null && to != null) {
                        // Suppose From is 10/05 and To is 01/05 of the same year. from.after(to)
                        // is true, so the toast shows and nothing reloads. Equal dates pass,
                        // because after returns false.
                        if (from.after(to)) {
                            Toast.makeText(context, "To date must be greater than From date", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(context, "Invalid date format", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Error parsing dates", Toast.LENGTH_LONG).show();
                    return;
                }

                loadReports();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
