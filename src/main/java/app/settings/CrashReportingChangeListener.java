/*
 * Keeps one stateless instance that passes each preference change to the settings fragment's
 * static crash-reporting handler.
 */
package app.settings;

import androidx.preference.Preference;

import com.raltevex.activities.SettingsActivity;

public final class CrashReportingChangeListener implements Preference.OnPreferenceChangeListener {

    public static final CrashReportingChangeListener instance = new CrashReportingChangeListener();

    private CrashReportingChangeListener() {
        // Private constructor.
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingsActivity.SettingsFragment.onCrashReportingChanged(preference, newValue);
        // Returning true lets the preference save newValue, while false would keep the old value.
        return true;
    }
}
