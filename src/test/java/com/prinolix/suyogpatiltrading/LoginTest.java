/*
 * Exercises registration and sign-in against the portal. A registered number signs in, reaches
 * MainActivity and leaves exactly four Configuration rows: userid, mobileno, name and Firebase Id.
 * Bad input, an unknown number, a duplicate registration, a stopped portal and a missing network
 * each give their own error, and no mobileno row is left behind.
 */
package com.prinolix.suyogpatiltrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.prinolix.suyogpatiltrading.trading.MainActivity;
import com.prinolix.suyogpatiltrading.trading.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    static void register(RegisterActivity activity, String name, String mobileno) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.etxtName)).setText(name);
        ((EditText) activity.findViewById(R.id.etxtMobileNo)).setText(mobileno);
        click(activity, "Register");
        // drain waits for the click's AsyncTask and its onPostExecute, so callers can check toasts
        // and started activities right after.
        drain();
    }

    static void signIn(LoginActivity activity, String mobileno) throws InterruptedException {
        activity.etxtMobileNo.setText(mobileno);
        click(activity, "Sign In");
        drain();
    }

    @Test
    public void registeredNumberLogsInAndOpensMain() throws Exception {
        // The first launch opens the welcome screen; the second, used below, yields the intent for
        // LoginActivity.
        launch(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch(null)).setup().get();
        click(login, "Register");
        RegisterActivity registration = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        register(registration, "Asha O'Neil", "9876543210");
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(registration).getNextStartedActivity()).setup().get();
        // Stores the token the way the splash screen would, so that sign-in is expected to save it
        // as the "Firebase Id" row.
        SplashScreenActivity.saveFirebaseRegId("token-1");
        signIn(login, "9876543210");

        assertOpens(MainActivity.class, shadowOf(login).getNextStartedActivity());
        // userid "1" comes from the portal numbering users from 1 in the order they register.
        assertEquals("1", config("userid"));
        assertEquals("9876543210", config("mobileno"));
        assertEquals("Asha O'Neil", config("name"));
        assertEquals("token-1", config("Firebase Id"));
        assertEquals(4, rows("Configuration", null));
    }

    @Test
    public void loginAndRegistrationReportTheirErrors() throws Exception {
        launch(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Nine digits trip the length check, which shows up as the field's error.
        signIn(login, "987654321");
        assertEquals("enter 10 digit mobile no", login.etxtMobileNo.getError().toString());

        signIn(login, "9000000001");
        assertEquals("mobile no doesn't exists...", ShadowToast.getTextOfLatestToast());

        RegisterActivity registration = Robolectric.setupActivity(RegisterActivity.class);
        // A lone space is trimmed to an empty name and rejected.
        register(registration, " ", "9876543210");
        assertEquals("enter name", ((EditText) registration.findViewById(R.id.etxtName)).getError().toString());
        register(registration, "Asha", "9876543210");
        register(registration, "Ravi", "9876543210");
        assertEquals("mobile no already registered...", ShadowToast.getTextOfLatestToast());

        // With the portal stopped the request itself fails, so the toast carries the exception
        // text after its fixed prefix.
        portal.stop();
        signIn(login, "9876543210");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("something went wrong : "));

        // With no active network reported, sign-in is expected to answer with the offline toast.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(login, "9876543210");
        assertEquals("no internet connection available...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("Configuration", "CName = ?", "mobileno"));
    }
}
