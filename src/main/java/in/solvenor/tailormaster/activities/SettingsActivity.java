package in.solvenor.tailormaster.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import in.solvenor.tailormaster.R;

import app.common.AppUtils;
import app.settings.BackupSettingsFragment;

/**
 * Hosts BackupSettingsFragment under a banner ad.
 */
public class SettingsActivity extends BaseActivity {
    private AdView adView;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme has no action bar, so the title is set
        // only when one exists.
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.action_settings));
        }

        // adView must be looked up before setupAds, which uses it.
        adView = findViewById(R.id.adViewSettings);
        setupAds();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        BackupSettingsFragment fragment = new BackupSettingsFragment();
        // replace() with the class name as tag swaps out any fragment already in the container
        // instead of stacking another.
        transaction.replace(R.id.content_settings, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }
    private void setupAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                AppUtils.logDebug("SettingsActivity", "AdmobAdmob Initialized.");
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Without a network the banner is hidden, but the ad is still requested.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        // The lifecycle calls check for null because adView is assigned only in onCreate. Pause
        // runs before super, and resume runs after it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
