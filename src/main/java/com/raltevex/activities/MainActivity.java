/*
 * Hosts the main screen: a two-tab pager with a website page and a videos page, an optional ad
 * banner, and a first-run analytics consent dialog. The pager adapter records which page fragment
 * is primary, and both touch gating and back handling read that record to decide whether swiping
 * is allowed, whether the web page steps back, or whether the video player leaves fullscreen or
 * closes. Ad visibility follows the "ads_enabled" preference and is re-read on each resume.
 * Consent choices are stored as three preferences and pushed to the Firebase collectors on later
 * starts.
 */
package com.raltevex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.internal.view.SupportMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.raltevex.CustomViewPager;
import com.raltevex.R;

import app.settings.ActivityCallbackListener;
import app.webview.WebViewFragment;
import app.fragments.VideosFragment;
import app.fragments.WebsiteFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * The pager that will host the section contents.
     */
    public CustomViewPager viewPager;

    // ADS SECTION
    public AdView adView;
    /**
     * Visibility is toggled on this container, not on adView, so the whole ad strip collapses when
     * hidden.
     */
    public LinearLayout adContainer;

    // SETTINGS SECTION
    public SharedPreferences preferences;

    // ANALYTICS SECTION
    public AlertDialog analyticsDialog;

    // DOUBLE EXIT PROTECTION
    public boolean backPressedOnce=false;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Get preferences object
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // ADS PART
        adView=findViewById(R.id.adView);
        adContainer=findViewById(R.id.adViewContainer);
        // Set here from the stored preference; onResume repeats this so a change made in settings
        // shows after returning.
        adContainer.setVisibility(isAdsEnabled() ? View.VISIBLE : View.GONE);

        // Set up the ViewPager with an adapter that returns a fragment for each of the primary sections of the activity.
        viewPager = findViewById(R.id.main_viewpager);
        // The adapter is an inner class so it can call getString for page URLs and titles.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        // Keep the neighbouring pages loaded
        viewPager.setOffscreenPageLimit(2);

        // Block paging while a video is shown in fullscreen
        viewPager.setOnTouchEventHandler(this::allowViewPagerTouch);

        TabLayout tabLayout = findViewById(R.id.main_tabs);
        // One tab is created per adapter page, labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Returns false only when the primary page is the videos page and it reports fullscreen; any
     * other page, or no page yet (null fails instanceof), allows swiping. Example: videos page in
     * fullscreen gives false, so the pager neither intercepts nor handles the touch and no page
     * swipe starts.
     */
    public final boolean allowViewPagerTouch() {
        Fragment fragment = ((MainActivity.TabPagerAdapter) viewPager.getAdapter()).currentFragment;
        if (!(fragment instanceof VideosFragment) || !((VideosFragment) fragment).isFullscreen())
            return true;
        else
            return false;
    }

    /**
     * A missing preference counts as enabled, so a fresh install shows ads.
     */
    public final boolean isAdsEnabled(){
        return preferences.getBoolean("ads_enabled", true);
    }

    /**
     * Builds a default request and loads it into the banner whatever the initialization status is.
     */
    public void onAdsInitialized(InitializationStatus status){
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setFullscreen(boolean isFullscreen){
        // Enable/disable fullscren mode
        View decorView = getWindow().getDecorView();
        // Fullscreen hides the status bar and lifts the orientation lock so the video can rotate;
        // leaving it restores the status bar and locks back to portrait.
        if (isFullscreen) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Hide the following views: toolbar, tablayout
        findViewById(R.id.toolbar).setVisibility(isFullscreen ? View.GONE :  View.VISIBLE);
        // GONE rather than INVISIBLE, so the pager takes over the space of the toolbar and tabs.
        findViewById(R.id.main_tabs).setVisibility(isFullscreen ? View.GONE :  View.VISIBLE);
    }

    public void setAdVisibility(boolean visible){
        // Shown only when the caller asks for it and ads are enabled; false from either side hides
        // it.
        adContainer.setVisibility(visible && isAdsEnabled() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onBackPressed() {
        // If the adapter has not set a primary fragment yet, both instanceof checks fail and the
        // double-exit logic runs.
        Fragment fragment=((MainActivity.TabPagerAdapter) viewPager.getAdapter()).currentFragment;
        if(fragment instanceof WebViewFragment){
            // Check if the webpage can be navigated back
            WebViewFragment webViewFragment=(WebViewFragment) fragment;
            // Web history is used up first, so back steps through pages before it can count toward
            // exiting.
            if(webViewFragment.webView.canGoBack()) {
                webViewFragment.webView.goBack();
                return;
            }
        }
        if(fragment instanceof VideosFragment){
            // Check if we can hand over the back event to the videofragment
            VideosFragment videosFragment=(VideosFragment) fragment;
            // A fullscreen player is first dropped to normal size; a visible player that is not
            // already closing is closed through its close button so the same path as a tap runs.
            // Only when neither applies does back fall through.
            if(videosFragment.isFullscreen() || (videosFragment.playerContainer.getVisibility()==View.VISIBLE && !videosFragment.isClosing)){
                if(videosFragment.isFullscreen()){
                    videosFragment.playerView.exitFullScreen();
                } else if(videosFragment.playerContainer.getVisibility()==View.VISIBLE && !videosFragment.isClosing)
                    videosFragment.closeButton.callOnClick();
                return;
            }
        }
        // A second press within the window hands the event to the dispatcher for the default back
        // behaviour.
        if(backPressedOnce){
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        backPressedOnce=true;
        Toast.makeText(this, getString(R.string.double_exit), Toast.LENGTH_SHORT).show();
        // The flag is cleared after 2000 ms on the main thread. Example: presses at 0 ms and 1500
        // ms exit; presses at 0 ms and 2500 ms each only show the toast.
        new Handler().postDelayed(() -> backPressedOnce=false, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // A support menu handles group dividers itself; a framework menu only has
        // setGroupDividerEnabled from API 28 (P), so older ones get no dividers.
        if (menu instanceof SupportMenu) {
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                menu.setGroupDividerEnabled(true);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open the activity that belongs to the selected menu item
        int id = item.getItemId();

        // Stays null for ids not handled here; then nothing starts, yet true still reports the
        // selection as handled.
        Class activity = null;

        if (id == R.id.action_settings) {
            activity = SettingsActivity.class;
        } else if (id == R.id.action_about) {
            activity = AboutActivity.class;
        }

        if (activity != null) {
            Intent intent = new Intent(this, activity);
            startActivity(intent);
        }

        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        adContainer.setVisibility(isAdsEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if first time seeing analytics settings
        boolean firstTime=analyticsDialog==null && preferences.
                getBoolean("mainactivity_analytics_show_dialog", true);

        // The null check stops a second dialog from stacking when the activity is stopped and
        // restarted while the first is still open.
        if (firstTime) {
            // Inflate the dialog with custom view
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_analytics_consent, null);

            CheckBox checkBoxAnalytics = dialogView.findViewById(R.id.checkBoxAnalytics);
            CheckBox checkBoxPerformance = dialogView.findViewById(R.id.checkBoxPerf);
            CheckBox checkBoxCrash = dialogView.findViewById(R.id.checkBoxCrash);

            Button buttonAccept = dialogView.findViewById(R.id.buttonAcceptAnalytics);
            Button buttonConfigure = dialogView.findViewById(R.id.buttonConfigureAnalytics);

            View checkBoxLayout=dialogView.findViewById(R.id.checkBoxLayout);

            TextView privacyTextView=dialogView.findViewById(R.id.link_gdpr_usage);
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // Build a dialog
            AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);

            // Set the inflated layout view object to the AlertDialog builder.
            dialogBuilder.setView(dialogView);
            // Not cancellable, so the accept button is the only way out and a consent choice is
            // always stored before it closes.
            dialogBuilder.setCancelable(false);

            // Create AlertDialog using builder and display the custom dialog.
            analyticsDialog=dialogBuilder.create();

            buttonConfigure.setOnClickListener(view -> {
                // Accepting while the checkbox group is hidden still saves whatever the checkboxes
                // hold.
                if(checkBoxLayout.getVisibility()==View.VISIBLE){
                    checkBoxLayout.setVisibility(View.GONE);
                } else {
                    checkBoxLayout.setVisibility(View.VISIBLE);
                }
            });

            buttonAccept.setOnClickListener(view -> {
                saveAnalyticsConsent(checkBoxAnalytics, checkBoxPerformance, checkBoxCrash, view);
            });

            analyticsDialog.show();
        } else {
            // On other restarts, just apply the user's preferences
            applyAnalyticsSettings();

            // If autolaunch setting is set, launch mobro mode directly
            if(preferences.getBoolean("mobro_autolaunch", false)){
                // Auto-launch is only checked on starts that do not show the consent dialog, so
                // the first run stays on this screen.
                startActivity(new Intent(this, MoBroActivity.class));
            }
        }

        if (isAdsEnabled()) {
            // The Mobile Ads SDK is only initialized while ads are enabled.
            ActivityCallbackListener listener=new ActivityCallbackListener(this);

            // Initialize Mobile Ads SDK; the listener is notified once it is done
            MobileAds.initialize(this, listener);
        }
    }

    public final void applyAnalyticsSettings(){
        // Load settings from preferences
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);

        // Each collector defaults to off when its preference is missing, so nothing is collected
        // before consent is saved.
        FirebaseAnalytics.getInstance(this).
                setAnalyticsCollectionEnabled(preferences.getBoolean("analytics_analytics", false));
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(preferences.getBoolean("analytics_performance", false));
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(preferences.getBoolean("analytics_crash", false));
    }

    public void saveAnalyticsConsent(CheckBox checkBoxAnalytics,
                                     CheckBox checkBoxPerformance,
                                     CheckBox checkBoxCrash,
                                     View view) {

        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("analytics_analytics", checkBoxAnalytics.isChecked())
                .putBoolean("analytics_performance", checkBoxPerformance.isChecked())
                .putBoolean("analytics_crash", checkBoxCrash.isChecked())
                .apply();

        // apply writes to disk later but updates the in-memory values at once, so this call
        // already reads the new choices.
        applyAnalyticsSettings();

        // Set the dialog to no longer appear when activity restarts
        preferences.edit().putBoolean("mainactivity_analytics_show_dialog", false).apply();

        analyticsDialog.dismiss();
        // With the field cleared and the flag saved, later starts take the apply-settings path
        // instead of showing the dialog.
        analyticsDialog=null;
    }

    /**
     * A {@link FragmentPagerAdapter} that remembers the fragment currently shown.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Null until the pager first sets a primary item.
         */
        public Fragment currentFragment;

        public TabPagerAdapter(FragmentManager fm) {
            // With this behaviour only the primary page fragment is resumed; the other stays
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Recorded before the superclass call on every primary change, so touch gating and
            // back handling see the page on screen.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Index 0 is the website page and every other index the videos page.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return WebsiteFragment.newInstance(getString(R.string.url_website_en), getString(R.string.url_website_de));
            return new VideosFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.tab_website : R.string.tab_videos);
        }
    }
}
