/*
 * Drives the splash screen's routing through launch. The first launch opens WelcomeActivity and
 * records the welcome as shown, and later launches open LoginActivity until a mobileno is stored.
 * Once logged in, a launch opens MainActivity, or ShareAppActivity on days where the day of month
 * mod 3 is 1, unless today is already in ShareHistory. It also checks the welcome button, the
 * share flow, MainActivity's choice of URL, and that each launch replaces the stored broker list.
 */
package com.prinolix.suyogpatiltrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.webkit.WebView;

import com.prinolix.suyogpatiltrading.firebaseinvite.ShareAppActivity;
import com.prinolix.suyogpatiltrading.trading.MainActivity;
import com.prinolix.suyogpatiltrading.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

public class LaunchTest extends AppTestBase {

    static void logIn() {
        // Writes the Configuration row that the splash screen takes as a logged-in user, without
        // going through the login screen.
        DBClass.execNonQuery("INSERT INTO Configuration(CName, CValue) VALUES('mobileno', '9876543210')");
    }

    @Test
    public void firstLaunchOpensWelcomeAndLaterLaunchesOpenLogin() throws Exception {
        assertOpens(WelcomeActivity.class, launch(null));
        assertEquals(1, rows("WelcomeScreen", "CName = ?", "WelcomeScreen"));
        assertOpens(LoginActivity.class, launch(null));
    }

    @Test
    public void welcomeButtonClearsFirstTimeFlagAndOpensLogin() throws Exception {
        Intent opened = launch(null);
        // Reading with a default of false means true can only come from the first launch having
        // written the flag.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("welcome", Activity.MODE_PRIVATE).getBoolean("IsFirstTimeLaunch", false));

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, opened).setup().get();
        click(welcome, "Get Started");

        assertOpens(LoginActivity.class, shadowOf(welcome).getNextStartedActivity());
        assertTrue(welcome.isFinishing());
        assertEquals(false, welcome.getSharedPreferences("welcome", Activity.MODE_PRIVATE).getBoolean("IsFirstTimeLaunch", true));
    }

    @Test
    public void loggedInLaunchWithDataUriOpensMainWithThatLink() throws Exception {
        launch(null);
        logIn();

        String link = "https://market-portal.example/channel/7";
        assertOpens(MainActivity.class, launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        assertEquals(link, MainActivity.ChannelLink);
    }

    @Test
    public void todaysRouteThenSharingRecordsTodayAndOpensMain() throws Exception {
        // Spends the first launch, which opens the welcome screen, before logging in.
        launch(null);
        logIn();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Intent opened = launch(null);
        // The expected screen depends on today's date, so the message names the day to explain a
        // failure. Day 13: 13 % 3 = 1, so ShareAppActivity; day 14: 14 % 3 = 2, so MainActivity.
        assertEquals("route on day " + day, (day % 3 == 1 ? ShareAppActivity.class : MainActivity.class).getName(),
                opened.getComponent().getClassName());

        Activity share = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        click(share, "Share");
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(DBClass.webURL));

        // Even a cancelled result counts as a share, so the row is still written and MainActivity
        // still opens.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertOpens(MainActivity.class, shadowOf(share).getNextStartedActivity());
        String today = (String) DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime());
        assertEquals(1, rows("ShareHistory", "ShareDate = ?", today));
        // With today recorded in ShareHistory, the next launch goes to MainActivity whatever the
        // day.
        assertOpens(MainActivity.class, launch(null));
    }

    @Test
    public void mainScreenShowsChannelLinkElseThePortalPage() {
        WebView page = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.webView);
        assertEquals(DBClass.webURL, shadowOf(page).getLastLoadedUrl());

        MainActivity.ChannelLink = "https://market-portal.example/channel/7";
        page = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.webView);
        assertEquals(MainActivity.ChannelLink, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void everyLaunchReplacesBrokerListWithThePortals() throws Exception {
        launch(null);
        launch(null);
        // After two launches there is exactly one row per line of stubs/brokers.tsv, so a launch
        // replaces the list rather than appending to it. The second check shows that a name
        // containing an apostrophe is stored intact.
        assertEquals(Files.readAllLines(Paths.get("stubs/brokers.tsv")).size(), rows("BrokerAndWebsite", null));
        assertEquals(1, rows("BrokerAndWebsite", "BrokerName = ? AND BrokerWebsite = ?", "O'Neil Brokers", "https://oneil-brokers.example/"));
    }
}
