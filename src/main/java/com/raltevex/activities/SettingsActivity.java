/*
 * Hosts a preference screen. When there is no saved state, onCreate puts a SettingsFragment into
 * R.id.settings, and that fragment inflates R.xml.preferences and attaches listeners by key. The
 * change listeners decide whether a new value is stored: two address fields are refused unless
 * they pass validateIpPreference, while the ads switch always saves and only shows a notice when
 * turned off. Nested screens open through onPreferenceStartFragment, which pushes the requested
 * fragment onto the back stack. Factory reset clears the stored preferences after a yes/no dialog.
 */
package com.raltevex.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.raltevex.BuildConfig;
import com.raltevex.R;

import app.settings.CrashReportingChangeListener;
import app.settings.UsageStatsChangeListener;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Static nested class, so the fragment manager can recreate it by class name after a
     * configuration change.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Preferences must be inflated before findPreference can return them. Every key looked
            // up below must exist in this XML, because findPreference yields null for an unknown
            // key and the chained call would then throw.
            setPreferencesFromResource(R.xml.preferences, rootKey);

            findPreference(getString(R.string.ads_key)).setOnPreferenceChangeListener(this::onAdsPreferenceChanged);
            findPreference(getString(R.string.core_ip_key)).setOnPreferenceChangeListener(this::validateIpPreference);
            findPreference(getString(R.string.udp_discovery_ip_key)).setOnPreferenceChangeListener(this::validateIpPreference);

            // These three listeners are attached only when BuildConfig.DEBUG is false. In debug
            // builds the switches still save, and nothing else reacts.
            if (!BuildConfig.DEBUG) {
                findPreference(getString(R.string.usage_stats_key)).setOnPreferenceChangeListener(UsageStatsChangeListener.instance);
                findPreference(getString(R.string.crashlytics_key)).setOnPreferenceChangeListener(CrashReportingChangeListener.instance);
                findPreference(getString(R.string.analytics_key)).setOnPreferenceChangeListener(SettingsFragment::onPerformanceMonitoringChanged);
            }

            findPreference(getString(R.string.factory_reset_key)).setOnPreferenceClickListener(this::onFactoryResetClicked);
        }

        public static boolean onCrashReportingChanged(Preference preference, Object newValue) {
            // The cast assumes a boolean preference; any other value type throws
            // ClassCastException. Returning true lets the new value be stored.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled((Boolean) newValue);

            return true;
        }

        public static boolean onPerformanceMonitoringChanged(Preference preference, Object newValue) {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled((Boolean) newValue);
            return true;
        }

        public static boolean onUsageStatsChanged(Preference preference, Object newValue) {
            FirebaseAnalytics.getInstance(preference.getContext()).setAnalyticsCollectionEnabled((Boolean) newValue);
            return true;
        }

        public boolean onAdsPreferenceChanged(Preference preference, Object newValue) {
            boolean enabled = (Boolean) newValue;
            if (!enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.disable_ads_title).setMessage(R.string.disable_ads_message)
                        .setCancelable(true)
                        .setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss())
                        .setOnCancelListener(dialogInterface -> dialogInterface.dismiss()
                        );

                builder.create().show();

            }
            // Returns true whether or not the dialog appears, so turning ads off is saved
            // immediately; the dialog only informs.
            return true;
        }

        public boolean onFactoryResetClicked(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.factory_reset)
                    .setMessage(R.string.factory_reset_confirm).setCancelable(false)
                    .setPositiveButton(R.string.button_yes, this::onFactoryResetConfirmed)
                    .setNegativeButton(R.string.button_no, ((dialogInterface, i) -> dialogInterface.dismiss()))
                    .setOnCancelListener(dialogInterface -> dialogInterface.dismiss());
            builder.create().show();

            // Marks the click handled; clearing happens only if the positive button runs
            // onFactoryResetConfirmed.
            return true;
        }

        public void onFactoryResetConfirmed(DialogInterface dialogInterface, int i) {
            // Removes every key from the screen's SharedPreferences. apply updates memory at once
            // and writes to disk asynchronously.
            getPreferenceScreen().getSharedPreferences().edit().clear().apply();
            dialogInterface.dismiss();
        }

        // Validates that preference is an IP and that it is not localhost.
        public boolean validateIpPreference(Preference preference, Object newValue) {
            String ip = newValue.toString();

            // Each octet branch accepts 0 to 255 without leading zeros. "255" matches 25[0-5]? and
            // "249" matches 2[0-4]?\d?, while "256" and "299" fit no branch, and "010" fails
            // because a lone 0 must be followed by a dot or the end.
            String ipPattern = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}" +
                    "(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";

            // Beyond the pattern, the only value refused is the exact string 127.0.0.1.
            boolean valid = ip.matches(ipPattern) && !"127.0.0.1".equals(ip);

            if (!valid)
                Toast.makeText(getContext(), getString(R.string.invalid_ip), Toast.LENGTH_SHORT).show();

            // false makes the preference keep its previous value, so a rejected entry is never
            // saved.
            return valid;
        }
    }

    /**
     * Creates the fragment named by the preference through the FragmentFactory and hands it the
     * preference extras. addToBackStack(null) lets Back return to the calling screen, and
     * returning true tells the library the navigation was handled.
     */
    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference preference) {
        // Instantiate the new Fragment
        final Bundle args = preference.getExtras();
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                preference.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
        setTitle(preference.getTitle());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar(findViewById(R.id.settings_toolbar));

        // Runs only on first creation, since after recreation the fragment manager restores the
        // existing fragment, and replacing it would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
    }
}
