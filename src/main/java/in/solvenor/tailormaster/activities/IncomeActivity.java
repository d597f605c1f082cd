/*
 * Shows the income layout under an action bar titled from title_income, whose up button acts as
 * back.
 */
package in.solvenor.tailormaster.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import in.solvenor.tailormaster.R;

public class IncomeActivity extends BaseActivity {

  private String logTag = "TAILORMASTER_RESPONSE";
  private Context context = this;

  private void setupContent() {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_income);
    ActionBar ab = getSupportActionBar();
    // The action bar is configured only when the theme provides one.
    if (ab != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ab.setTitle(getString(R.string.title_income));
    }
    setupContent();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Up finishes like back instead of navigating to a parent.
    if (id == android.R.id.home) {
      super.onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
