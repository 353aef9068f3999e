/*
 * Helpers shared by the Robolectric tests: a poll that gives background threads time while running
 * main-looper work, and a way to reach the settings fragment.
 */
package com.raltevex;

import static org.junit.Assert.*;

import com.raltevex.activities.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for work that the app hands to other threads; opens Settings. */
public final class TestSupport {

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 50 ms sleep plus 50 ms of main-looper time give about 15 s of real
        // time before the final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static SettingsActivity.SettingsFragment settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Returns the fragment hosted in the R.id.settings container of a freshly resumed
        // SettingsActivity.
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }
}
