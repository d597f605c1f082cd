/*
 * Shows a list of report cards built once in onCreate from two fixed arrays through
 * ReportsAdapter, with an up button that acts as back.
 */
package in.solvenor.tailormaster.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.solvenor.tailormaster.R;

import app.adapter.ReportsAdapter;

public class DueReportsActivity extends BaseActivity {

  private RecyclerView reportList;
  private String logTag = "TAILORMASTER_RESPONSE";
  private Context context = this;

  /**
   * Parallel to reportIcons: entry i of each describes the same card, so the two arrays change
   * together and keep equal length.
   */
  String[] reportTitles = {
          "Duet Amount",
          "Income"
  };

  int[] reportIcons = {
    R.drawable.due_svg_24,
          R.drawable.income_svg_24
  };

  private void setupReportList() {
    reportList = (RecyclerView) findViewById(R.id.rcv_card_reports);
    RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
    reportList.setLayoutManager(manager);
    RecyclerView.Adapter adapter = new ReportsAdapter(context, reportTitles, reportIcons);
    reportList.setAdapter(adapter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_due_reports);
    ActionBar ab = getSupportActionBar();
    // The action bar is set up only when the theme provides one.
    if (ab != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ab.setTitle(getString(R.string.title_report));
    }
    setupReportList();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Up finishes like back instead of navigating to a declared parent.
    if (id == android.R.id.home) {
      super.onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
