/*
 * Signs in with a country code. LoginActivity's world button opens WorldLoginActivity, and its
 * chooser opens CountryActivity for a result. Typing "852" there leaves one row; clicking it
 * finishes the picker, and its result is handed back to the world screen, which then shows "+852".
 * Signing in with a phone and password then starts MainActivity with uid 10003.
 */
package com.alvotro.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.CountryActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.WorldLoginActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorldLoginTest {

    @Test
    public void loginWithCountryCodeAndPhone() {
        StandInServer.ensureStarted();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_world).performClick();
        // The world screen is built from the Intent that the login screen recorded, because
        // Robolectric does not start recorded activities by itself.
        Activity world = Robolectric.buildActivity(WorldLoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        world.findViewById(R.id.login_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(world).getNextStartedActivityForResult();
        // Drops the same start from the plain queue so that Ui.next(world) at the end reads the
        // sign-in's start and not the picker's.
        shadowOf(world).getNextStartedActivity();
        Activity country = Robolectric.buildActivity(CountryActivity.class, pick.intent).setup().get();
        ((EditText) country.findViewById(R.id.country_et_search)).setText("852");
        ListView list = country.findViewById(R.id.country_lv_list);
        // The search filters the list down to one entry for "852"; a different count means the
        // filter matched more or fewer countries.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(country.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result code and
        // Intent are handed to the world screen by hand, under the original request Intent.
        shadowOf(world).receiveResult(pick.intent, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertEquals("+852", ((TextView) world.findViewById(R.id.login_area_num)).getText().toString());

        ((EditText) world.findViewById(R.id.login_phone)).setText("91234567");
        ((EditText) world.findViewById(R.id.world_password)).setText("carol123");
        world.findViewById(R.id.world_sign_in_button).performClick();
        assertEquals(MainActivity.class.getName(), Ui.next(world).getComponent().getClassName());
        // 10003 is the uid that StandInServer gives the phone and password typed above.
        assertEquals(10003, NJSWrapper.getSingleton().getUid());
    }
}
