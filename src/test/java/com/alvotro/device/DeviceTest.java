/*
 * Checks what the web pages' JavaScript bridge reports about the phone: location, device info,
 * network type and contacts. All of these are set through Robolectric shadows. Location comes from
 * the first network reading, and device info and network type are each read back from the
 * JavaScript URL the bridge loads. Contacts from the phone and email tables are grouped by contact
 * id, and rows without a number are skipped.
 */
package com.alvotro.device;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the pages read of the phone: where it is, what it is, its network and its contacts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The application context is shared by every helper, so the shadows they set are the ones the
     * app reads.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    /**
     * Builds a network-provider location stamped with the current time and feeds it to the
     * location manager; the settle lets listeners receive it.
     */
    private static void fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) APP.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Ui.settle(100);
    }

    /**
     * Loads a blank page first so that the callback waited for is the new one. The JSON argument
     * is then cut out between "javascript:device(" and the closing ")".
     */
    private static JSONObject deviceInfo(WebView web, JavascriptInterfaceObject page) {
        web.loadUrl("about:blank");
        page.getDeviceInfo("device");
        String url = Ui.callback(web, "javascript:device(");
        return JSON.parseObject(url.substring("javascript:device(".length(), url.length() - 1));
    }

    /** The network type the page is told: {"type":...} as a string, and "null". */
    private static String networkType(WebView web, JavascriptInterfaceObject page) {
        // The callback URL looks like javascript:net("…","null"). The text between the opening
        // quote and "\",\"null\")" has its escaped quotes restored and is parsed for "type".
        page.getNetworkType("net");
        Ui.settle(50);
        String url = shadowOf(web).getLastLoadedUrl();
        return JSON.parseObject(url.substring("javascript:net(\"".length(), url.indexOf("\",\"null\")")).replace("\\\"", "\"")).getString("type");
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // DetailedState is looked up by the State's name, e.g. CONNECTED gives
        // DetailedState.CONNECTED; subtype 0 and available are fixed.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state);
    }

    @Test
    public void thePageReadsWhereThePhoneIsWhatItIsItsNetworkAndContacts() {
        // Contact 1 has two number rows, contact 3 has an empty number and contact 2 has one
        // number; row order is the order given here.
        Phone.Tables.serve("com.android.contacts", "/data/phones", Arrays.asList(
                Phone.row("display_name", "Bob", "data1", "138 0000 0002", "contact_id", 1L),
                Phone.row("display_name", "Eve", "data1", "", "contact_id", 3L),
                Phone.row("display_name", "Dan", "data1", "+85291234567", "contact_id", 2L),
                Phone.row("display_name", "Bob", "data1", "+8613800000002", "contact_id", 1L)));
        Phone.Tables.serve("com.android.contacts", "/data/emails", Arrays.asList(
                Phone.row("data4", null, "data1", "bob@example.com", "contact_id", 1L))); // Email.DISPLAY_NAME is data4
        Ui.home();
        PlainWebPageActivity screen = Robolectric.buildActivity(PlainWebPageActivity.class, new Intent(APP, PlainWebPageActivity.class)
                .putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "my/my.html")).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        JavascriptInterfaceObject page = (JavascriptInterfaceObject) shadowOf(web).getJavascriptInterface("Android");

        // the first fix of the network provider is kept (the app stops listening then)
        fix(22.3, 114.2);
        // The second reading is ignored, so the location stays at the first one.
        fix(39.9, 116.4);
        assertEquals("{\"location\":{\"latitude\":22.3,\"longitude\":114.2}}", page.getLocation());

        TelephonyManager tm = (TelephonyManager) APP.getSystemService(Context.TELEPHONY_SERVICE);
        // EDGE is reported as "edge" in device info, together with the location, version "1.0" and
        // the screen size as widthxheight.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        JSONObject info = deviceInfo(web, page);
        android.util.DisplayMetrics dm = screen.getResources().getDisplayMetrics();
        assertEquals("edge 22.3 114.2 1.0 " + dm.widthPixels + "x" + dm.heightPixels, info.getString("netStandard") + " " + info.getString("latitude")
                + " " + info.getString("longitude") + " " + info.getString("version") + " " + info.getString("resolution"));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // LTE has no name of its own here and comes out as "unknown".
        assertEquals("unknown", deviceInfo(web, page).getString("netStandard"));

        ConnectivityManager cm = (ConnectivityManager) APP.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("wifi", networkType(web, page));
        // Wifi is marked disconnected and mobile becomes the active network; the page is then told
        // "gprs".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals("gprs", networkType(web, page));
        // With no active network the type reads "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", networkType(web, page));

        // a contact's numbers and addresses come together; a row without a number is left out
        page.NativeGetContacts("contacts");
        Ui.settle(50);
        // Contact 1's two numbers keep their row order and gain its one email; contact 2 has an
        // empty email list; contact 3 is left out because its only number is empty.
        assertEquals("javascript:contacts({\"contact\":[{\"name\":\"Bob\",\"phone_number\":[\"138 0000 0002\",\"+8613800000002\"],\"email\":[\"bob@example.com\"]},"
                + "{\"name\":\"Dan\",\"phone_number\":[\"+85291234567\"],\"email\":[]}]})",
                shadowOf(web).getLastLoadedUrl());
    }
}
