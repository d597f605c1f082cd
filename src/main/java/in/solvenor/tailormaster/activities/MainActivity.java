/*
 * Hosts CustomerListFragment in content_main and keeps the screen on while shown. A static flag
 * records whether the activity was opened with the NEW_CUSTOMER action.
 */
package in.solvenor.tailormaster.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import in.solvenor.tailormaster.R;
import in.solvenor.tailormaster.services.ConnectionReceiver;

import app.ui.CustomerListFragment;

public class MainActivity extends BaseActivity
    implements ConnectionReceiver.ConnectivityListener {

  private Context context = this;

  /**
   * Static, so it outlives this instance and is visible to other classes; this class only ever
   * sets it to true.
   */
  public static boolean openNewCustomer = false;

  @Override
  public void onConnectivityChanged(boolean isConnected) {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_customers);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The null check covers intents with no action, such as the one from the dashboard's Customers
    // tile.
    if (getIntent().getAction() != null && getIntent().getAction().equals("NEW_CUSTOMER"))
      openNewCustomer = true;
    // Each onCreate, including one after a configuration change, replaces the container's fragment
    // with a new instance. The tag is the class's simple name, so the fragment can be looked up by
    // it.
    getSupportFragmentManager()
        .beginTransaction()
            .replace(
                    R.id.content_main,
                    new CustomerListFragment(),
                    CustomerListFragment.class.getSimpleName())
        .commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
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
