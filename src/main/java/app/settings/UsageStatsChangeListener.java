/*
 * Keeps one stateless instance that passes each preference change to the settings fragment's
 * static usage-stats handler.
 */
package app.settings;

import androidx.preference.Preference;

import com.raltevex.activities.SettingsActivity;

public final class UsageStatsChangeListener implements Preference.OnPreferenceChangeListener {

    public static final UsageStatsChangeListener instance = new UsageStatsChangeListener();

    private UsageStatsChangeListener() {
        // Private constructor.
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingsActivity.SettingsFragment.onUsageStatsChanged(preference, newValue);
        // Returning true lets the preference save newValue, while false would keep the old value.
        return true;
    }
}
