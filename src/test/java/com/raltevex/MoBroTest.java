/*
 * Runs the device-mode screen, MoBroActivity, under Robolectric against a local MockWebServer. The
 * server answers 200 only to the exact discovery path with key mobro, and 403 to anything else,
 * after a settable header delay. Each test sets up the wifi connection through the shadow
 * WifiManager and writes user settings or per-network saved addresses. It then starts a fresh
 * activity and waits until a given fragment is current. Discovery results reach the main thread
 * only while TestSupport.waitFor idles the main looper, so each start goes through startUntil,
 * which waits that way.
 */
package com.raltevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.wifi.*;
import android.os.Bundle;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.raltevex.activities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import app.mobro.*;

import okhttp3.mockwebserver.*;

/**
 * The phone is on the wifi "home" with the address 127.0.0.1; the device answers on 127.0.0.1:42100.
 */
@RunWith(RobolectricTestRunner.class)
public class MoBroTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests write settings such as mobro_ip, mobro_useip and mobro_connectionkey here with
     * commit(), so they are stored before the next activity starts and reads them.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    /**
     * Plays the device; JUnit makes a new test instance per method, so each test gets its own
     * server, started in startDevice and shut down in stopDevice.
     */
    private final MockWebServer device = new MockWebServer();
    /**
     * Header delay in seconds for every answer: 0 unless a test sets it, 3 to keep calls in flight
     * while they are cancelled, 1 to make a scan end after the activity has stopped.
     */
    private long answerDelaySeconds;

    @Before
    public void startDevice() throws Exception {
        device.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // An exact string match, so any other key, such as key=other, or any other path is
                // refused with 403.
                boolean own = request.getPath().equals("/discover?key=mobro");
                return new MockResponse().setResponseCode(own ? 200 : 403)
                        .setHeadersDelay(answerDelaySeconds, TimeUnit.SECONDS);
            }
        });
        // Binds the fixed address and port the app probes; if the port is taken, the start throws
        // and the test fails in setup.
        device.start(InetAddress.getByName("127.0.0.1"), 42100);
        // By default wifi is on with the device's own address, so a subnet scan reaches it; tests
        // that need another state call setWifi again before starting an activity.
        setWifi(true, "127.0.0.1");
    }

    @After
    public void stopDevice() throws Exception {
        device.shutdown();
    }

    /**
     * Replaces the connection info with a fresh WifiInfo whose address and SSID are set on its
     * shadow; the SSID is always home, so entries keyed by ssid() stay the same across calls.
     */
    private void setWifi(boolean on, String address) throws Exception {
        wifi.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
    }

    private String ssid() {
        return wifi.getConnectionInfo().getSSID();
    }

    private SharedPreferences saved() {
        // Per-network file, named by a string resource, where discovery keeps the last found
        // address under the SSID; tests seed, clear and read it directly.
        return context.getSharedPreferences(context.getString(R.string.preference_discovery_key), Context.MODE_PRIVATE);
    }

    private static MoBroActivity startUntil(Class<?> fragment) throws Exception {
        // setup() runs create, start and resume; waitFor then polls until currentFragment is an
        // instance of the wanted class, and fails the test if it never is.
        MoBroActivity activity = Robolectric.buildActivity(MoBroActivity.class).setup().get();
        TestSupport.waitFor(() -> fragment.isInstance(activity.currentFragment));
        return activity;
    }

    private static String cardText(MoBroActivity activity) {
        return ((TextView) activity.findViewById(R.id.mobro_text)).getText().toString();
    }

    /**
     * Counts the device page as shown when the MobroFragment's WebView last loaded the device's
     * root URL; it casts currentFragment, so call it only after startUntil(MobroFragment.class).
     */
    private static void assertShowsDevice(MoBroActivity activity) {
        assertEquals("http://127.0.0.1:42100/",
                shadowOf(((MobroFragment) activity.currentFragment).webView).getLastLoadedUrl());
    }

    @Test
    public void withoutWifiShowsTheNoWifiCardAndRetryConnectsAgain() throws Exception {
        setWifi(false, "127.0.0.1");
        MoBroActivity activity = startUntil(NoWifiFragment.class);

        // Wifi must be back on before the click, because the retry button runs the connection
        // attempt again and that attempt must find the device.
        setWifi(true, "127.0.0.1");
        activity.findViewById(R.id.mobro_retry).performClick();
        TestSupport.waitFor(() -> activity.currentFragment instanceof MobroFragment);
    }

    @Test
    public void manualAddressShowsTheDeviceOrNamesTheAddressWhenNothingOrAnotherKeyAnswers() throws Exception {
        // Manual mode with the device's address: the activity probes only that address and loads
        // its page.
        preferences.edit().putBoolean("mobro_useip", true).putString("mobro_ip", "127.0.0.1").commit();
        assertShowsDevice(startUntil(MobroFragment.class));

        // A key the device refuses (403) must lead to the static not-found card naming both the
        // address and the key that were tried.
        preferences.edit().putString("mobro_connectionkey", "other").commit();
        MoBroActivity refused = startUntil(NotFoundStaticFragment.class);
        assertTrue(cardText(refused).contains("127.0.0.1"));
        assertTrue(cardText(refused).contains("other"));

        preferences.edit().putString("mobro_ip", "127.0.0.2").remove("mobro_connectionkey").commit();
        assertTrue(cardText(startUntil(NotFoundStaticFragment.class)).contains("127.0.0.2"));
    }

    @Test
    public void savedAddressShowsTheDevicePageAndAStaleOneIsReplacedByAScan() throws Exception {
        // On 127.0.1.x a scan can't reach the device: only the saved address finds it.
        setWifi(true, "127.0.1.1");
        saved().edit().putString(ssid(), "127.0.0.1").commit();
        assertShowsDevice(startUntil(MobroFragment.class));

        setWifi(true, "127.0.0.1");
        saved().edit().putString(ssid(), "127.0.0.2").commit();
        assertShowsDevice(startUntil(MobroFragment.class));
        assertEquals("127.0.0.1", saved().getString(ssid(), null));
    }

    @Test
    public void subnetScanFindsAndSavesTheDeviceOrEndsOnNotFound() throws Exception {
        // With no manual or saved address, the activity scans the subnet and saves what it finds
        // under the SSID.
        assertShowsDevice(startUntil(MobroFragment.class));
        assertEquals("127.0.0.1", saved().getString(ssid(), null));

        // Clearing the saved file forces a scan; with key other every host refuses or fails, so
        // the scan ends on NotFoundFragment, which names the key and saves nothing.
        saved().edit().clear().commit();
        preferences.edit().putString("mobro_connectionkey", "other").commit();
        MoBroActivity activity = startUntil(NotFoundFragment.class);
        assertTrue(cardText(activity).contains("other"));
        assertNull(saved().getString(ssid(), null));
    }

    @Test
    public void settingsMenuAndBackCancelARunningScanOrAProbeOfTheSavedAddress() throws Exception {
        answerDelaySeconds = 3;
        // Round 0 leaves through the settings menu, round 1 through back during a scan, and round
        // 2 through back while probing the address saved just before the start.
        for (int i = 0; i < 3; i++) {
            if (i == 2)
                saved().edit().putString(ssid(), "127.0.0.1").commit();
            MoBroActivity activity = startUntil(SearchingFragment.class);
            // Waits until OkHttp has a call in flight, so that leaving the screen has live calls
            // to cut.
            TestSupport.waitFor(() -> activity.discoveryClient.client.dispatcher().runningCallsCount() > 0);

            if (i == 0) {
                shadowOf(activity).clickMenuItem(R.id.action_mobro_settings);
                assertEquals(SettingsActivity.class.getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } else {
                activity.onBackPressed();
                assertTrue(activity.isFinishing());
            }
            // Leaving must set the cancelled flag and drain both running and queued calls; since
            // the fragment is still SearchingFragment, no late result switched the card.
            assertTrue(activity.cancelled);
            TestSupport.waitFor(() -> activity.discoveryClient.client.dispatcher().runningCallsCount()
                    + activity.discoveryClient.client.dispatcher().queuedCallsCount() == 0);
            assertTrue(activity.currentFragment instanceof SearchingFragment);
        }
        // The probe cancelled in round 2 must neither remove nor overwrite the saved address.
        assertEquals("127.0.0.1", saved().getString(ssid(), null));
    }

    @Test
    public void aScanEndingAfterTheStateWasSavedStillShowsItsCard() throws Exception {
        // A refused key and a one-second delay make the scan end on not-found only after
        // onSaveInstanceState and onStop have run; the card must still change.
        answerDelaySeconds = 1;
        preferences.edit().putString("mobro_connectionkey", "other").commit();
        ActivityController<MoBroActivity> controller = Robolectric.buildActivity(MoBroActivity.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop();
        TestSupport.waitFor(() -> controller.get().currentFragment instanceof NotFoundFragment);
    }

    @Test
    public void autolaunchOpensDeviceModeFromTheMainScreenAfterConsent() {
        // On the first start the consent dialog flag is unset, so the main screen launches
        // nothing.
        preferences.edit().putBoolean("mobro_autolaunch", true).commit();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(first).getNextStartedActivity());

        // Once the consent dialog is marked as not to show, the main screen starts MoBroActivity
        // and stays open underneath it.
        preferences.edit().putBoolean("mainactivity_analytics_show_dialog", false).commit();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MoBroActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertFalse(later.isFinishing());
    }
}
