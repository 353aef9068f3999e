package app.settings;

import androidx.preference.Preference;

import com.raltevex.activities.SettingsActivity;

public final class ValueChangeListener implements Preference.OnPreferenceChangeListener {

    /**
     * Shared stateless instance. It forwards to onUsageStatsChanged and returns true for every
     * value.
     */
    public static final ValueChangeListener instance = new ValueChangeListener();

    private ValueChangeListener() {
        // Private constructor.
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        SettingsActivity.SettingsFragment.onUsageStatsChanged(preference, newValue);
        return true;
    }
}
