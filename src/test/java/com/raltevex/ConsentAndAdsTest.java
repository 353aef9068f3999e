/*
 * Checks the consent dialog on first start, how stored consent choices are applied on later
 * starts, and how the ad banner reacts to the ads setting. Each test drives MainActivity through
 * Robolectric. It reads the collection flags on the Firebase instances and the dialogs that
 * ShadowDialog records.
 */
package com.raltevex;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.*;

import androidx.preference.*;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.raltevex.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndAdsTest {

    @Test
    public void firstStartAsksForConsentAndAppliesTheChoices() {
        // Performance collection starts on, so the later assertFalse shows that the cleared
        // checkbox was applied rather than left at a default.
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back must not dismiss the dialog; it is expected to stay until a button is used.
        dialog.onBackPressed();
        assertTrue("the dialog can't be cancelled", dialog.isShowing());

        View checkBoxes = dialog.findViewById(R.id.checkBoxLayout);
        assertEquals(View.GONE, checkBoxes.getVisibility());
        // Each click on the configure button toggles the checkbox row between GONE and VISIBLE.
        dialog.findViewById(R.id.buttonConfigureAnalytics).performClick();
        assertEquals(View.VISIBLE, checkBoxes.getVisibility());
        dialog.findViewById(R.id.buttonConfigureAnalytics).performClick();
        assertEquals(View.GONE, checkBoxes.getVisibility());

        ((CheckBox) dialog.findViewById(R.id.checkBoxAnalytics)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkBoxPerf)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.checkBoxCrash)).setChecked(true);
        // Accept closes the dialog and applies each checkbox to its collector: analytics and crash
        // on, performance off.
        dialog.findViewById(R.id.buttonAcceptAnalytics).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(FirebaseAnalytics.getInstance(activity).analyticsCollectionEnabled);
        assertFalse(FirebasePerformance.getInstance().performanceCollectionEnabled);
        assertTrue(FirebaseCrashlytics.getInstance().crashlyticsCollectionEnabled);

        // After the reset, a second start must record no dialog, because accepting stored that it
        // is not to be shown again.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterStartsApplyTheStoredChoices() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("mainactivity_analytics_show_dialog", false)
                .putBoolean("analytics_analytics", false)
                .putBoolean("analytics_performance", true)
                .putBoolean("analytics_crash", false).commit();
        // Each collector is set opposite to its stored choice, so the assertions prove that
        // start-up copied the stored values.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        analytics.setAnalyticsCollectionEnabled(true);
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(analytics.analyticsCollectionEnabled);
        assertTrue(FirebasePerformance.getInstance().performanceCollectionEnabled);
        assertFalse(FirebaseCrashlytics.getInstance().crashlyticsCollectionEnabled);
    }

    @Test
    public void bannerLoadsAnAdAndHidesWhenAdsAreTurnedOffInSettings() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        View banner = main.get().findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A loaded ad shows up as non-empty text in adView, which the test reads as a TextView.
        assertTrue(((TextView) main.get().findViewById(R.id.adView)).getText().length() > 0);

        // The main activity is stopped as if covered by settings, where toggling ads_enabled opens
        // a dialog; once the activity resumes, the banner must be hidden.
        main.pause().stop();
        ((SwitchPreferenceCompat) TestSupport.settings().findPreference("ads_enabled")).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.restart().start().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
