/*
 * Checks the values InfoController.instance reports about the device and the app under
 * Robolectric. Build fields, secure settings, telephony, connectivity, the proxy selector and
 * file-system stats are set through shadows before or after Engine.start. The tests cover a device
 * string that keeps its value after the model changes, uid kinds that turn empty once their
 * permission is denied, codes for each network state, proxy and storage figures, and an
 * advertising id that appears only once a Play Services package is installed and the engine
 * restarts.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import es.fentavex.Engine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class InfoControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A shared singleton, so state set by one test can still be there in the next.
     */
    private final InfoController info = InfoController.instance;

    @Test
    public void deviceDescriptionAndIds() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        ShadowBuild.setBrand("acme");
        ShadowBuild.setVersionRelease("15");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("35790");
        Engine.start();
        assertEquals("Acme X1", info.getDeviceString());
        // The device string keeps "Acme X1" after the model changes, while getDeviceModel returns
        // the new value.
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", info.getDeviceString());
        assertEquals("X1", info.getDeviceModel());
        assertEquals("15", info.getDevicePlatformVersion());
        // Custom keys map as follows: ANDROID_BRAND to the brand, android_old_devicename to the
        // device string, android_id to ANDROID_ID, and an unknown key to "".
        assertEquals("acme", info.getDeviceCustom("ANDROID_BRAND"));
        assertEquals("Acme X1", info.getDeviceCustom("android_old_devicename"));
        assertEquals("", info.getDeviceCustom("android_shoe_size"));
        // Uid kinds map as follows: 1 is ANDROID_ID, 2 the fixed "02:00:00:00:00:00", 3
        // Build.SERIAL, 5 the telephony device id, and 4 gives "".
        assertEquals("a1b2c3", info.getDeviceUid(1));
        assertEquals("02:00:00:00:00:00", info.getDeviceUid(2));
        assertEquals(android.os.Build.SERIAL, info.getDeviceUid(3));
        assertEquals("35790", info.getDeviceUid(5));
        assertEquals("", info.getDeviceUid(4));
        assertEquals("a1b2c3", info.getDeviceCustom("android_id"));

        // With READ_PHONE_STATE and ACCESS_WIFI_STATE denied, kinds 1, 2 and 5 all return "".
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals("", info.getDeviceUid(1));
        assertEquals("", info.getDeviceUid(2));
        assertEquals("", info.getDeviceUid(5));
    }

    @Test
    public void appVersionIdsAndLocaleComeFromTheManifestAndConfiguration() throws Exception {
        Engine.start();
        // Version code, version name and package come from the test manifest, and every id is the
        // package name; the language and country are the Robolectric default locale.
        assertEquals("1", info.getAppVersion());
        assertEquals("1.0", info.getAppShortVersion());
        assertEquals("es.fentavex.Shichiro", info.getAppId());
        assertEquals("es.fentavex.Shichiro", info.getAppSeedId());
        assertEquals("es.fentavex.Shichiro", info.getAppStoreId());
        assertEquals("en", info.getAppLanguage());
        assertEquals("US", info.getAppCountry());
    }

    @Test
    public void memoryNetworkProxyAndStorage() throws Exception {
        Engine.start();
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Total memory is the second field of the first /proc/meminfo line times 1024;
            // "MemTotal: 2048 kB" gives 2097152.
            assertEquals(Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024, info.getTotalMemory());
        }
        assertTrue(info.getFreeMemory() >= 0 && info.getUsedMemory() >= 0);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Connectivity is 3 for connected wifi, 2 for connected mobile, 1 when disconnected and 0
        // once ACCESS_NETWORK_STATE is denied.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(3, info.getNetworkConnectivity());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals(2, info.getNetworkConnectivity());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        assertEquals(1, info.getNetworkConnectivity());
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(0, info.getNetworkConnectivity());

        // With the default selector no proxy is found, so the host is "" and the port is 0.
        assertEquals("", info.getNetworkProxyHost());
        assertEquals(0, info.getNetworkProxyPort());
        ProxySelector system = ProxySelector.getDefault();
        // Installs a JVM-wide selector that returns an unresolved HTTP proxy; the finally block
        // restores the previous one so later tests are unaffected.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.local", 3128)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            assertEquals("proxy.local", info.getNetworkProxyHost());
            assertEquals(3128, info.getNetworkProxyPort());
        } finally {
            ProxySelector.setDefault(system);
        }

        // Registers 1000 total, 400 free and 300 available blocks; free storage follows the
        // available count, and used is 1000 - 300 = 700 blocks.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 400, 300);
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, info.getTotalStorage());
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, info.getFreeStorage());
        assertEquals(700L * ShadowStatFs.BLOCK_SIZE, info.getUsedStorage());
    }

    @Test
    public void advertisingIdComesFromPlayServicesWhenPresent() throws Exception {
        // AID is cleared so an id from an earlier test cannot satisfy the checks; without Play
        // Services the id stays null and tracking reads false even after the pause.
        InfoController.AID = null;
        Engine.start();
        Thread.sleep(200);
        assertNull(info.getDeviceIFDA());
        assertFalse(info.getDeviceAdTrackingEnabled());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The assertions below pair limit_ad_tracking set to 1 with getDeviceAdTrackingEnabled
        // returning true.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        Engine.start();
        Engine.await(() -> info.getDeviceIFDA() != null);
        // The id must equal the adid stored in the com.google.android.gms.ads.identifier
        // preferences.
        assertEquals(app.getSharedPreferences("com.google.android.gms.ads.identifier", 0).getString("adid", null), info.getDeviceIFDA());
        assertTrue(info.getDeviceAdTrackingEnabled());
    }
}
