/*
 * Checks the start-up path from SplashActivity to LoginActivity when no session key is set. Each
 * test points the licence URL at a fresh RadiusServer and clears ApiUtils.KEY. tearDown clears the
 * key and MainActivity.LICENCE_CHECKED again, since both are static and would carry into the next
 * test. dialogText reads the message of whichever dialog is showing, so tests can wait on the
 * couldnt_get_code text.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4_manager.Activities.LoginActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Activities.SplashActivity;
import com.braledor.sas4_manager.NetworkService.ApiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    RadiusServer s;

    @Before
    public void start() {
        s = Harness.server();
        ApiUtils.BASE_LICENCE_URL = s.baseUrl();
        ApiUtils.KEY = null;
    }

    @After
    public void stop() {
        s.stop();
        ApiUtils.KEY = null;
        // This static flag is reset so that no test starts with a value a previous test set.
        MainActivity.LICENCE_CHECKED = false;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was made and when the latest one was dismissed, so a
        // waitFor on it only passes while the dialog is on screen.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void splashWithoutSavedLoginOpensLoginWithTheServersCode() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        assertTrue(Harness.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The code extra must equal the server's licence id minus 512, and the login screen built
        // from that intent must then show 1234 in txt_code.
        assertEquals(String.valueOf(s.licenceId() - 512), next.getStringExtra("code"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("1234", ((EditText) login.findViewById(R.id.txt_code)).getText().toString());
    }

    @Test
    public void splashWithSavedLoginEndsAtLoginWhenTheCodeCannotBeChecked() {
        // Saved credentials send the splash down the code-check path, which fails against this
        // server.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                .putString("username", "admin").putString("Password", "admin123").putString("code", "1234").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String couldnt = splash.getString(R.string.couldnt_get_code);
        // The wait allows up to 30 seconds for the failure dialog to appear.
        assertTrue(Harness.waitFor(() -> couldnt.equals(dialogText()), 30));
        // button1 is the dialog's positive button; pressing it must lead to LoginActivity with no
        // key set.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(ApiUtils.KEY);
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAnUncheckedCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("code", "1234")).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText("admin");
        // With the password empty, the toast appears and no request is made, so no dialog exists
        // yet.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.enter_all_data), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) login.findViewById(R.id.txt_password)).setText("admin123");
        login.findViewById(R.id.btn_login).performClick();
        String couldnt = login.getString(R.string.couldnt_get_code);
        assertTrue(Harness.waitFor(() -> couldnt.equals(dialogText()), 30));
        // A failed code check must block the whole login: no next screen, no key, and no username
        // saved to the data preferences.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ApiUtils.KEY);
        assertNull(login.getSharedPreferences("data", 0).getString("username", null));
    }
}
