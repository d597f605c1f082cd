/*
 * Runs the app's home screen: four navigation tiles, a list of all customers, a banner ad, and the
 * background work the app relies on. onCreate sets the layout, asks for storage or media
 * permissions, wires the views and loads the ad. When online, it also starts an in-app update
 * check, and the Dexter callback then schedules the repeating backup alarms. appUpdateManager and
 * installStateListener are shared by the update methods: the install listener and the resume check
 * both lead to the restart snackbar. The snackbar, a failed update result and onDestroy each
 * unregister the listener.
 */
package in.solvenor.tailormaster.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import startup.AppBootstrap;

import in.solvenor.tailormaster.R;
import in.solvenor.tailormaster.services.AutoBackupService;
import in.solvenor.tailormaster.services.ConnectionReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter.BillGroupAdapter;
import app.common.AppConfig;
import app.common.AppUtils;

public class DashboardActivity extends BaseActivity
    implements ConnectionReceiver.ConnectivityListener {

  private RecyclerView customerList;
  private LinearLayout emptyView;
  private AdView adView;
  private AppUpdateManager appUpdateManager;
  private InstallStateUpdatedListener installStateListener;
  private TextView seeAllView;
  private String logTag = "TAILORMASTER_RESPONSE";
  /**
   * Refers to the activity itself, so the anonymous listeners below can pass it where a Context is
   * needed; onCreate casts it to Activity for the permission request.
   */
  private Context context = this;

  /**
   * Requested below API 33 (TIRAMISU); getPermissions chooses between this array and
   * mediaPermissions.
   */
  public static String[] storagePermissions = {
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
  };

  /**
   * The granular media permissions requested from API 33 on instead of the storage pair.
   */
  public static String[] mediaPermissions = {
    Manifest.permission.READ_MEDIA_IMAGES,
    Manifest.permission.READ_MEDIA_AUDIO,
    Manifest.permission.READ_MEDIA_VIDEO
  };

  /**
   * Starts the Mobile Ads SDK, whose callback only logs, and loads a standard banner into adView,
   * which must already be bound. The unit id comes from the banner_ad_unit_id string resource.
   */
  private void initAds() {
    // Initialize the Mobile Ads SDK.
    MobileAds.initialize(
        this,
        new OnInitializationCompleteListener() {
          @Override
          public void onInitializationComplete(InitializationStatus initializationStatus) {
            AppUtils.logDebug("SettingsActivity", "AdmobAdmob Initialized.");
          }
        });
    adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
    AdSize adSize = AdSize.BANNER;
    adView.setAdSize(adSize);
    AdRequest adRequest = new AdRequest.Builder().build();
    // Visibility is decided once, from isNetworkAvailable(); GONE leaves no space for the banner,
    // and the ad is still requested either way.
    adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
    adView.loadAd(adRequest);
  }

  /**
   * Registers repeating broadcasts for AutoBackupService (13:00 and 20:00, or every two minutes
   * with debugEnabled), then asks for the battery optimisation exemption if the app has none. It
   * is reached from the Dexter callback, so it runs on every creation whatever the permission
   * outcome.
   */
  private void scheduleBackups() {
    if (!AppConfig.debugEnabled) {
      AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      Intent onlineBackupIntent = new Intent(DashboardActivity.this, AutoBackupService.class);
      // One intent backs both daily alarms. PendingIntents with equal intents and equal request
      // codes are the same object, so the distinct codes 100 and 101 keep the 20:00 alarm from
      // replacing the 13:00 one.
      onlineBackupIntent.setAction("BACKUP_ACTION");
      // Backup at 13:00
      PendingIntent backupPendingIntent = PendingIntent.getBroadcast(
              DashboardActivity.this,
              100,
              onlineBackupIntent,
              PendingIntent.FLAG_IMMUTABLE);

      // RTC_WAKEUP follows wall-clock time and wakes the device, while inexact repeating lets the
      // system shift delivery. getTimeAt returns a future first trigger, so a time already past
      // today does not fire at once.
      am.setInexactRepeating(
          AlarmManager.RTC_WAKEUP,
          getTimeAt(13, 00, 00).getTimeInMillis(),
          AlarmManager.INTERVAL_DAY,
          backupPendingIntent);
      // Backup at 20:00
      backupPendingIntent = PendingIntent.getBroadcast(
              DashboardActivity.this,
              101,
              onlineBackupIntent,
              PendingIntent.FLAG_IMMUTABLE);

      am.setInexactRepeating(
          AlarmManager.RTC_WAKEUP,
          getTimeAt(20, 00, 00).getTimeInMillis(),
          AlarmManager.INTERVAL_DAY,
          backupPendingIntent);
    } else {
      AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      Intent onlineBackupIntent = new Intent(DashboardActivity.this, AutoBackupService.class);
      onlineBackupIntent.setAction("BACKUP_ACTION");
      PendingIntent offlineBackupPendingIntent = PendingIntent.getBroadcast(
              DashboardActivity.this,
              0,
              onlineBackupIntent,
              PendingIntent.FLAG_IMMUTABLE);

      // Two minutes in milliseconds (120000). The first trigger rounds up to the next multiple of
      // that on the uptime clock: at 250000 ms, 250000 % 120000 = 10000, so it fires at 250000 +
      // 110000 = 360000. An uptime exactly on a multiple, such as 240000, waits a full interval to
      // 360000.
      long backupTime = 1000 * 60 * 2;
      long elapsedRealtime = SystemClock.elapsedRealtime();
      // ELAPSED_REALTIME_WAKEUP counts from boot and ignores wall-clock changes. Request code 0
      // keeps this PendingIntent distinct from the 100 and 101 ones.
      am.setRepeating(
          AlarmManager.ELAPSED_REALTIME_WAKEUP,
          elapsedRealtime + (backupTime - elapsedRealtime % backupTime),
          backupTime,
          offlineBackupPendingIntent);
    }
    // These settings exist from API 23 (M). If the app is already exempt, the general list opens.
    // Otherwise it asks for exemption for this package, which needs the "package:" data URI.
    // The request opens only while the app is not exempt.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Intent powerSaveIntent = new Intent();
      String packageName = getPackageName();
      PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
      if (pm.isIgnoringBatteryOptimizations(packageName)) {
        powerSaveIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
      } else {
        powerSaveIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        powerSaveIntent.setData(Uri.parse("package:" + packageName));
        startActivity(powerSaveIntent);
      }
    }
  }

  @Override
  public void onConnectivityChanged(boolean isConnected) {}

  /**
   * Runs only when online at creation; otherwise appUpdateManager stays null, and its users check
   * for that. The listener is registered before the info task resolves, so a download that
   * finishes meanwhile still raises the snackbar. A successful info result goes to
   * handleUpdateAvailable; a failed task shows nothing.
   */
  private void initInAppUpdate() {
    appUpdateManager = AppUpdateManagerFactory.create(this);
    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
    installStateListener =
        new InstallStateUpdatedListener() {
          @Override
          public void onStateUpdate(@NonNull InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
              showUpdateReadySnackbar();
            }
          }
        };
    appUpdateManager.registerListener(installStateListener);
    appUpdateInfoTask.addOnSuccessListener(
        new OnSuccessListener<AppUpdateInfo>() {
          @Override
          public void onSuccess(AppUpdateInfo appUpdateInfo) {
            handleUpdateAvailable(appUpdateInfo);
          }
        });
  }

  /**
   * Runs on every resume once appUpdateManager exists; it stays null after an offline onCreate.
   * It shows the snackbar for a download that finished in the background and
   * resumes an immediate update left in progress.
   */
  private void requestUpdateInfo() {
    appUpdateManager
        .getAppUpdateInfo()
        .addOnSuccessListener(
            new OnSuccessListener<AppUpdateInfo>() {
              @Override
              public void onSuccess(AppUpdateInfo appUpdateInfo) {
                handleUpdateDownloaded(appUpdateInfo);
              }
            });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 530 is the request code startUpdateFlow passes. A cancelled or failed flow only logs and
    // stops listening for install states, and requestUpdateInfo still runs on later resumes.
    if (requestCode == 530 && resultCode != RESULT_OK) {
      AppUtils.logDebug(logTag, "Update flow failed! Result code: " + resultCode);
      unregisterInstallListener();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Order matters: the layout is set before setupViews and every findViewById, and adView is bound
   * before initAds dereferences it. scheduleBackups runs only from the Dexter callback, once the
   * permission check reports.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_dashboard);
    getSupportActionBar().setTitle(R.string.welcome);
    AppBootstrap.init(context);
    // Platform request, code 1, for the set getPermissions picks; Dexter checks the same set
    // below.
    ActivityCompat.requestPermissions((Activity) context, getPermissions(), 1);
    // Setup UI components
    setupViews();
    adView = (AdView) findViewById(R.id.adViewSettings);
    initAds();
    if (isNetworkAvailable()) {
      initInAppUpdate();
    }
    Dexter.withContext(this)
        .withPermissions(getPermissions())
        .withListener(
            new MultiplePermissionsListener() {
              @Override
              public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                scheduleBackups();
              }

              @Override
              public void onPermissionRationaleShouldBeShown(
                  List<PermissionRequest> list, PermissionToken permissionToken) {
                // When a rationale is due, only this short toast is shown.
                Toast.makeText(context, "Permission not granted...", Toast.LENGTH_SHORT).show();
              }
            })
        .check();
  }

  @Override
  public boolean onCreateOptionsMenu(@NonNull Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  /**
   * Frees the ad view and drops the install listener before the base teardown; both paths check
   * for null, so this also works when the update manager was never created.
   */
  @Override
  protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    unregisterInstallListener();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Up acts as back; every other item goes to the base class.
    if (id == android.R.id.home) {
      super.onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  /**
   * All three items from menu_main are hidden, and returning false tells the framework not to
   * display the menu.
   */
  @Override
  public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
    menu.findItem(R.id.action_grid).setVisible(false);
    menu.findItem(R.id.action_search).setVisible(false);
    menu.findItem(R.id.action_settings).setVisible(false);
    menu.findItem(R.id.action_settings)
        .setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(context, SettingsActivity.class));
                return false;
              }
            });
    return false;
  }

  /**
   * Runs after onCreate and on each return to the screen; the ad resumes after onPause paused it.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (appUpdateManager != null) {
      requestUpdateInfo();
    }
    if (adView != null) {
      adView.resume();
    }
  }

  /**
   * Returns the next such time, today or tomorrow, in the default time zone, keeping the current
   * milliseconds.
   */
  private Calendar getTimeAt(int hour, int minute, int second) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    // Compares with a fresh "now" and moves only strictly earlier targets a day ahead; asking for
    // 13:00 at 14:30 yields 13:00 tomorrow.
    if (calendar.before(Calendar.getInstance())) {
      calendar.add(Calendar.DATE, 1);
    }
    return calendar;
  }

  /**
   * Only an available update whose IMMEDIATE type is allowed starts a flow; flexible-only updates
   * and other availability states are left alone.
   */
  private void handleUpdateAvailable(AppUpdateInfo appUpdateInfo) {
    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
      if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
        // start an immediate update
        startUpdateFlow(appUpdateInfo);
      }
    }
  }

  /**
   * The two checks are independent, so one info result can both show the snackbar and restart the
   * flow.
   */
  private void handleUpdateDownloaded(AppUpdateInfo appUpdateInfo) {
    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
      showUpdateReadySnackbar();
    }
    if (appUpdateInfo.updateAvailability()
        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
      // Continue the immediate update if it was started but not completed.
      startUpdateFlow(appUpdateInfo);
    }
  }

  /**
   * onCreate uses this choice for both the platform request and the Dexter check.
   */
  public static String[] getPermissions() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ? mediaPermissions
        : storagePermissions;
  }

  /**
   * Anchored to the customer list from content_dashboard, so the layout must be set.
   * LENGTH_INDEFINITE keeps it up until it is dismissed or its "restart" action calls
   * completeUpdate.
   */
  private void showUpdateReadySnackbar() {
    Snackbar snackbar =
        Snackbar.make(
            findViewById(R.id.rcv_currentdue_list),
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(
        "restart",
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            appUpdateManager.completeUpdate();
          }
        });
    snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
    snackbar.show();

    // The listener is dropped after the first snackbar; a later resume can still show it again
    // through requestUpdateInfo.
    unregisterInstallListener();
  }

  /**
   * Gives each tile its label, icon and target screen, links see-all to DuetAmountActivity, and
   * fills the list with every customer from getDatabase(). Only onCreate calls this, so the list
   * is built once per activity instance.
   */
  private void setupViews() {
    LinearLayout linCustomers = (LinearLayout) findViewById(R.id.lin_dashboard_1);
    LinearLayout linDelivery = (LinearLayout) findViewById(R.id.lin_dashboard_2);
    LinearLayout linReports = (LinearLayout) findViewById(R.id.lin_dashboard_3);
    LinearLayout linSettings = (LinearLayout) findViewById(R.id.lin_dashboard_4);

    TextView tvCustomers = (TextView) findViewById(R.id.tv_title_1);
    TextView tvDelivery = (TextView) findViewById(R.id.tv_title_2);
    TextView tvReports = (TextView) findViewById(R.id.tv_title_3);
    TextView tvSettings = (TextView) findViewById(R.id.tv_title_4);

    ImageView imgCustomers = (ImageView) findViewById(R.id.image_logo_1);
    ImageView imgDelivery = (ImageView) findViewById(R.id.image_logo_2);
    ImageView imgReports = (ImageView) findViewById(R.id.image_logo_3);
    ImageView imgSettings = (ImageView) findViewById(R.id.image_logo_4);

    customerList = (RecyclerView) findViewById(R.id.rcv_currentdue_list);
    emptyView = (LinearLayout) findViewById(R.id.llEmpty);
    seeAllView = (TextView) findViewById(R.id.tv_seeall);

    tvCustomers.setText("Customers");
    tvDelivery.setText("Delivery");
    tvReports.setText("Reports");
    tvSettings.setText("Settings");
    imgCustomers.setImageResource(R.drawable.ic_users_24);
    imgDelivery.setImageResource(R.drawable.ic_date_svg);
    imgReports.setImageResource(R.drawable.ic_reports_24);
    imgSettings.setImageResource(R.drawable.ic_settings_24);

    linCustomers.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
          }
        });
    // The Delivery tile opens ReportActivity, while the Reports tile opens DueReportsActivity.
    linDelivery.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(context, ReportActivity.class);
            startActivity(intent);
          }
        });
    linReports.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(context, DueReportsActivity.class);
            startActivity(intent);
          }
        });
    linSettings.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(context, SettingsActivity.class);
            startActivity(intent);
          }
        });
    seeAllView.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(context, DuetAmountActivity.class);
            startActivity(intent);
          }
        });

    ArrayList customers = getDatabase().getAllCustomers();
    AppUtils.logDebug(logTag, "Customer_List : " + customers);
    AppUtils.logDebug(logTag, "Customer_Listsize : " + customers.size());
    // With no customers, the empty view shows and the list turns INVISIBLE, which keeps its layout
    // space; otherwise the two swap.
    emptyView.setVisibility(customers.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    customerList.setVisibility(customers.size() == 0 ? View.INVISIBLE : View.VISIBLE);
    // Layout Manager
    RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
    customerList.setLayoutManager(manager);
    // Adapter
    RecyclerView.Adapter adapter = new BillGroupAdapter(context, customers);
    customerList.setAdapter(adapter);
  }

  /**
   * Starts the IMMEDIATE flow with request code 530, which onActivityResult checks. If the intent
   * can't be sent, only a stack trace is printed.
   */
  private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {

    try {
      appUpdateManager.startUpdateFlowForResult(
          appUpdateInfo,
          AppUpdateType.IMMEDIATE,
          this,
          530);

    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
    }
  }

  /**
   * appUpdateManager is null when onCreate ran offline. This can run more than once, for example
   * from the snackbar and later from onDestroy.
   */
  private void unregisterInstallListener() {
    if (appUpdateManager != null && installStateListener != null) {
      appUpdateManager.unregisterListener(installStateListener);
    }
  }
}
