/*
 * Checks under Robolectric that the About screen shows its version and starts a chooser for each
 * link and for the mail. It also checks that settings reject bad addresses, apply the analytics
 * switches to their collectors and clear every preference on a confirmed factory reset. The tests
 * share the app's default preferences through the field and get the settings fragment from
 * TestSupport.
 */
package com.raltevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.*;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.raltevex.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AboutAndSettingsTest {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void aboutShowsTheVersionAndOpensEachLinkAndTheMail() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.about_text)).getText().toString().contains("Version 1.1.1"));

        // The two arrays are parallel: button i must open URL string i, wrapped in an
        // ACTION_CHOOSER whose EXTRA_INTENT is the ACTION_VIEW link.
        int[] buttons = {R.id.about_youtube, R.id.about_instagram, R.id.about_facebook, R.id.about_discord, R.id.about_patreon};
        int[] urls = {R.string.url_youtube, R.string.url_instagram, R.string.url_facebook, R.string.url_discord, R.string.url_patreon};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each loop turn sees only the
            // chooser from its own click.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(activity.getString(urls[i]), link.getDataString());
        }

        activity.findViewById(R.id.about_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries a bare mailto: URI and puts the recipient in EXTRA_EMAIL
        // instead.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.mail_info)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Stores the value as the preference's dialog does: only when the listener accepts it. */
    private static boolean enter(EditTextPreference preference, String value) {
        // callChangeListener returns the listener's verdict without storing anything, which is why
        // setText runs only on true.
        boolean accepted = preference.callChangeListener(value);
        if (accepted)
            preference.setText(value);
        return accepted;
    }

    @Test
    public void addressesMustBeIpv4AndNotLocalhost() {
        SettingsActivity.SettingsFragment fragment = TestSupport.settings();
        for (String key : new String[]{"mobro_ip", "mobro_udp_discovery_ip"}) {
            EditTextPreference address = fragment.findPreference(key);
            // An octet above 255 and the loopback address must both be refused with the invalid_ip
            // toast, for both keys.
            for (String invalid : new String[]{"256.1.1.1", "127.0.0.1"}) {
                // Reset before each entry so that the toast checked below can only come from this
                // entry.
                ShadowToast.reset();
                assertFalse(invalid, enter(address, invalid));
                assertEquals(fragment.getString(R.string.invalid_ip), ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            assertTrue(enter(address, "192.168.178.20"));
            // A valid address shows no toast at all and is written to the default preferences
            // under the same key.
            assertNull(ShadowToast.getLatestToast());
            assertEquals("192.168.178.20", preferences.getString(key, null));
        }
    }

    @Test
    public void analyticsSwitchesApplyToTheirCollectors() {
        SettingsActivity.SettingsFragment fragment = TestSupport.settings();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(fragment.getContext());
        // All three collectors start off, so each assertion proves that its switch click turned
        // that collector on.
        analytics.setAnalyticsCollectionEnabled(false);
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);

        ((SwitchPreferenceCompat) fragment.findPreference("analytics_analytics")).performClick();
        assertTrue(analytics.analyticsCollectionEnabled);
        ((SwitchPreferenceCompat) fragment.findPreference("analytics_performance")).performClick();
        assertTrue(FirebasePerformance.getInstance().performanceCollectionEnabled);
        ((SwitchPreferenceCompat) fragment.findPreference("analytics_crash")).performClick();
        assertTrue(FirebaseCrashlytics.getInstance().crashlyticsCollectionEnabled);
    }

    @Test
    public void factoryResetAsksFirstThenClearsEverySetting() {
        // commit writes synchronously, so the fragment created next reads these values; the
        // negative button must leave them untouched.
        preferences.edit().putBoolean("ads_enabled", false).putString("mobro_ip", "10.0.0.5").commit();
        SettingsActivity.SettingsFragment fragment = TestSupport.settings();

        fragment.findPreference("factory_reset").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("10.0.0.5", preferences.getString("mobro_ip", null));

        fragment.findPreference("factory_reset").performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper before checking that the dialog is gone and that
        // no key remains, ads_enabled included.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(preferences.getAll().isEmpty());
    }
}
