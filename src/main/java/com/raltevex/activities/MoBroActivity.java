/*
 * Looks for a device on the local Wi-Fi network that answers an HTTP discovery request, then shows
 * it full screen. Each start builds a fresh discovery client and connect picks a path: a no-Wi-Fi
 * card, a probe of a manually set address, a probe of the address last found on this SSID, or a
 * background scan of the /24 subnet. Back and the settings menu set the shared volatile cancelled
 * flag and cancel all client calls, which stops scanning. Fragment swaps go through runOnUiThread
 * because results arrive from network callbacks and the scanner thread.
 */
package com.raltevex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.common.base.Strings;
import com.raltevex.R;

import app.net.HttpCacheClient;
import app.mobro.MobroFragment;
import app.mobro.NoWifiFragment;
import app.mobro.NotFoundFragment;
import app.mobro.NotFoundStaticFragment;
import app.mobro.SearchingFragment;

import okhttp3.Response;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

public class MoBroActivity extends AppCompatActivity {

    // Volatile is enough to propagate this variable between threads
    public volatile boolean cancelled;
    /**
     * Set only in commit callbacks, so it names a fragment actually committed; connect removes it
     * before showing a new page.
     */
    public Fragment currentFragment;

    /**
     * Replaced in every onStart; back and the options menu call cancelAll on it, so they rely on
     * onStart having run.
     */
    public HttpCacheClient discoveryClient;

    public SharedPreferences preferences;
    /**
     * Separate private preference file mapping a Wi-Fi SSID to the last address that answered on
     * it.
     */
    public SharedPreferences discoveryPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobro);
        setSupportActionBar(findViewById(R.id.mobro_toolbar));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        discoveryPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_discovery_key), Context.MODE_PRIVATE);
        cancelled = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item cancels discovery before opening settings; onStart on return clears the
        // flag and reconnects.
        cancelled = true;
        discoveryClient.cancelAll();
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }


    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        // Setting the flag and cancelling calls stops the scan loop and keeps the saved-address
        // fallback from rescanning.
        cancelled = true;
        discoveryClient.cancelAll();
    }

    /**
     * May run on the UI thread or from a retry tap; each path posts its page swap and returns,
     * while the probe or scan goes on in the background.
     */
    public final void connect() {
        // Reconnecting. Can be called whenever the activity is refocused
        // For handling network losses seamlessly

        // Remove previous fragment if currently viewing one
        if (currentFragment != null) {
            // Queued through runOnUiThread like the replacement below, so on the main thread the
            // removal is committed first.
            runOnUiThread(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .remove(currentFragment)
                        .runOnCommit(() -> currentFragment = null)
                        .commit();
            });
        }

        // Check if we are on wifi
        // on SDK 29, isWifiEnabled is deprecated, but still works if the connected wifi belongs to the application
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An address of 0 means Wi-Fi is on but not connected, which is treated like Wi-Fi off.
        boolean onwifi = wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getIpAddress() != 0;

        if (!onwifi) {
            // Show an information card saying that the user needs to turn wifi on
            // This function can be called when the user comes back to the app, so
            //dont forget to clear any fragments that are already created
            Fragment fragment = new NoWifiFragment();
            runOnUiThread(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.mobro_content, fragment)
                        .runOnCommit(() -> {
                            currentFragment = fragment;
                            // Looked up after the commit so the new fragment's view is attached;
                            // if the layout has no retry button, no listener is set.
                            Button button = findViewById(R.id.mobro_retry);
                            if (button != null)
                                button.setOnClickListener(view -> connect());
                        })
                        .commit();
            });
            return;
        }

        // if a manually set ip exists, use that
        if (preferences.getBoolean("mobro_useip", false) && !Strings.isNullOrEmpty(preferences.getString("mobro_ip", ""))) {
            // Asynchronously check whether the device at that address is a mobro device
            String connectionKey = getConnectionKey();
            // A manual address takes priority over saved and scanned ones; the searching card gets
            // the connection key under "networkname".
            Fragment fragment = new SearchingFragment();
            Bundle arguments = new Bundle();
            arguments.putString("networkname", connectionKey);
            fragment.setArguments(arguments);
            runOnUiThread(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.mobro_content, fragment)
                        .runOnCommit(() -> {
                            currentFragment = fragment;
                            Button button = findViewById(R.id.mobro_retry);
                            if (button != null)
                                button.setOnClickListener(view -> connect());
                        })
                        .commit();
            });

            // onProbeResult shows either the device or a card naming the failed address; no scan
            // follows for a manual address.
            probeHost(preferences.getString("mobro_ip", ""), this::onProbeResult);
            return;
        }

        // Discover the device's ip address
        String connectionKey = getConnectionKey();
        Fragment fragment = new SearchingFragment();
        Bundle arguments = new Bundle();
        arguments.putString("networkname", connectionKey);
        fragment.setArguments(arguments);
        runOnUiThread(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.mobro_content, fragment)
                    .runOnCommit(() -> {
                        currentFragment = fragment;
                        Button button = findViewById(R.id.mobro_retry);
                        if (button != null)
                            button.setOnClickListener(view -> connect());
                    })
                    .commit();
        });

        // check if we have a suggestion from a previous identification of this wifi network
        String ssid = "";
        WifiManager currentWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (currentWifiManager != null)
            ssid = currentWifiManager.getConnectionInfo().getSSID();
        // The SSID keys the saved-address lookup, so each network remembers its own device
        // address.
        String savedAddress = discoveryPreferences.getString(ssid, null);
        if (Strings.isNullOrEmpty(savedAddress)) {
            // There is no previous saved address. Scan the subnet
            scanSubnet(ssid);
            return;
        }

        // There is a saved address. test if it is still online and correct
        final String finalSsid = ssid;
        // A saved address that no longer answers is forgotten and a scan starts; a miss caused by
        // a cancel leaves the entry in place.
        probeHost(savedAddress, (isValid, ip, key) -> {
            if (isValid)
                showDeviceFragment(ip);
            else if (!cancelled) {
                // Back or the settings menu cancels the probe; only a real miss gets here.
                // Clear the mapping and delete the information
                // and scan the network
                discoveryPreferences.edit().remove(finalSsid).apply();
                scanSubnet(finalSsid);
            }
        });
    }

    public final void scanSubnet(String ssid){
        // We have to scan the subnet for looking for the android device

        try {
            // Cleared before starting so an earlier cancel does not stop a scan begun by a new
            // connect.
            cancelled = false;

            // Get this device's address on the wifi network
            InetAddress raw=getWifiInetAddress();

            // Runs on its own thread because it polls the client with sleep until all probes
            // finish.
            new SubnetScanner(ssid, raw).start();

        } catch (UnknownHostException un) {
            // Wifi was turned off shortly after starting the scan
            // Or there is no way to connect to a mobro device
            showUnreachableFragment(getConnectionKey());
        }
    }

    /**
     * Sends one asynchronous probe per host on the local /24 network and waits for them; the first
     * hit cancels the rest, stores the address for the SSID and shows the device.
     */
    public class SubnetScanner extends Thread{
        public final InetAddress localAddress;
        public final String ssid;

        public SubnetScanner(String ssid, InetAddress localAddress){
            this.ssid=ssid;
            this.localAddress=localAddress;
        }

        @Override
        public void run() {
            // Scan this subnet
            String[] parsedLocal = localAddress.getHostAddress().split("\\.");
            // Anything but a dotted four-part address cannot be turned into a prefix, so the
            // not-found card is shown.
            if (parsedLocal.length != 4) {
                showUnreachableFragment(getConnectionKey());
                return;
            }

            String ip = parsedLocal[0] + "." + parsedLocal[1] + "." + parsedLocal[2] + ".";

            // The cancelled variable is assumed to be false at the start of the scan.
            // Terminate the entire scan if an ip was found
            AtomicBoolean foundDevice = new AtomicBoolean();

            // Probes are only queued here; a hit reported by an earlier callback or a cancel stops
            // further queuing.
            for (int num = 0; num < 255; num++) {
                probeHost(ip + num, (isValid, deviceIp, connectionKey) -> {
                    if (isValid) {
                        foundDevice.set(true);
                        discoveryClient.cancelAll();
                        discoveryPreferences.edit().putString(ssid, deviceIp).apply();
                        showDeviceFragment(deviceIp);
                    }
                });
                if (cancelled || foundDevice.get())
                    break;
            }

            // Wait until all requests have either finished or canceled
            while ((discoveryClient.client.dispatcher().runningCallsCount()
                    + discoveryClient.client.dispatcher().queuedCallsCount()
                    > 0)
                    && !cancelled) {
                // The dispatcher counts reach zero once every call has finished or been cancelled;
                // sleeping a second between checks avoids spinning.
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is reported as a toast on the main thread, and polling
                    // continues.
                    new Handler(Looper.getMainLooper()).post(MoBroActivity.this::showErrorToast);
                }
            }

            // A cancel or a hit has already put the right screen up, so only an exhausted scan
            // shows the not-found card.
            if (cancelled || foundDevice.get())
                return;
            showUnreachableFragment(getConnectionKey());
        }
    }

    public interface ProbeCallback{
        void onResult(boolean valid, String ip, String connectionKey);
    }

    /**
     * Network failure and any status other than 200 both report invalid; ip and key are handed
     * back so one callback can serve many probes.
     */
    public final void probeHost(String ip, ProbeCallback callback) {
        String connectionKey = getConnectionKey();
        String req = "http://" + ip + ":42100/discover?key=" + Uri.encode(connectionKey);

        discoveryClient.getAsync(req, new HttpCacheClient.ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                callback.onResult(response.code() == 200, ip, connectionKey);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onResult(false, ip, connectionKey);
            }
        });
    }

    public final void showDeviceFragment(String ipaddress) {
        runOnUiThread(() -> {
            findViewById(R.id.mobro_toolbar).setVisibility(View.GONE);
            // Hides status and navigation bars over a stable full-screen layout; IMMERSIVE keeps
            // them hidden until the user swipes from an edge.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        });
        final Fragment fragment = MobroFragment.newInstance(ipaddress, getApplicationContext());

        runOnUiThread(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.mobro_content, fragment)
                    .runOnCommit(() -> {
                        currentFragment = fragment;
                        Button button = findViewById(R.id.mobro_retry);
                        if (button != null)
                            button.setOnClickListener(view -> connect());
                    })
                    .commitAllowingStateLoss();
        });
    }

    public void showErrorToast(){
        Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
    }
    /**
     * Used for failed scans and unparseable addresses; called from background threads, so it posts
     * the swap and also allows state loss.
     */
    public final void showUnreachableFragment(String connectionKey) {
        final Fragment fragment = new NotFoundFragment();
        Bundle arguments = new Bundle();
        arguments.putString("networkname", connectionKey);
        fragment.setArguments(arguments);

        runOnUiThread(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.mobro_content, fragment)
                    .runOnCommit(() -> {
                        currentFragment = fragment;
                        Button button = findViewById(R.id.mobro_retry);
                        if (button != null)
                            button.setOnClickListener(view -> connect());
                    })
                    .commitAllowingStateLoss();
        });
    }

    /**
     * Serves only the manual-address probe, so a miss shows the card naming the entered address
     * instead of the scan card.
     */
    public void onProbeResult(boolean valid, String ip, String connectionKey){
        if (valid) {
            // The device answered at this address
            showDeviceFragment(ip);
        } else {
            // Show that no device answered at the manually set address
            final Fragment fragment = new NotFoundStaticFragment();
            Bundle arguments = new Bundle();
            arguments.putString("networkname", connectionKey);
            arguments.putString("ip", ip);
            fragment.setArguments(arguments);

            runOnUiThread(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.mobro_content, fragment)
                        .runOnCommit(() -> {
                            currentFragment = fragment;
                            Button button = findViewById(R.id.mobro_retry);
                            if (button != null)
                                button.setOnClickListener(view -> connect());
                        })
                        .commitAllowingStateLoss();
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Undoes the cancel set by back or the settings menu before reconnecting.
        cancelled = false;
        // Initialize this client
        discoveryClient = new HttpCacheClient(getApplicationContext(), 0);
        connect();
    }


    public final InetAddress getWifiInetAddress() throws UnknownHostException {
        WifiManager wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi manager is reported as an unknown host, which scanSubnet turns into the
        // not-found card.
        if(wifiManager==null)
            throw new UnknownHostException();
        byte[] adr=BigInteger.valueOf(wifiManager
                .getConnectionInfo().getIpAddress()).toByteArray();
        for(int swap=0;swap<adr.length/2;swap++){
            // In-place reverse
            byte tmp=adr[swap];
            adr[swap]=adr[adr.length-swap-1];
            adr[adr.length-swap-1]=tmp;
        }
        return InetAddress.getByAddress(adr);
    }

    public final String getConnectionKey() {
        // Falls back to a default string resource when no key has been set.
        return preferences.getString("mobro_connectionkey", getString(R.string.setting_mobro_connectionkey_default));
    }
}
