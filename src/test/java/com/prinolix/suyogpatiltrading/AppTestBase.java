/*
 * Shared Robolectric harness. Before each test it starts a MarketPortal on a free port and clears
 * MainActivity.ChannelLink, and after each test it stops the portal. The helpers launch the splash
 * screen and collect the activity it started, and wait out queued AsyncTasks. They also click
 * views found by their text, and read table row counts and Configuration values straight from
 * DBClass.database.
 */
package com.prinolix.suyogpatiltrading;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.view.View;

import com.prinolix.suyogpatiltrading.trading.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import portal.MarketPortal;

/** Runs each test against a fresh stand-in portal that DBClass.webURL points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    MarketPortal portal;

    @Before
    public void startPortal() throws Exception {
        portal = new MarketPortal(0);
        DBClass.webURL = portal.url();
        // ChannelLink is static, so a link set by one test would otherwise carry over into the
        // next.
        MainActivity.ChannelLink = "";
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Launches the splash screen, lets its 1 s delay and its tasks run, and returns what it opened. */
    static Intent launch(Intent intent) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this latch task runs only
        // after every task queued before it has finished. The 10 s wait bounds a hung network
        // call.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks only the first view found; if none shows the text, get(0) throws
        // IndexOutOfBoundsException.
        views.get(0).performClick();
    }

    static void assertOpens(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    static long rows(String table, String where, String... args) {
        // A null where counts every row of the table.
        return DatabaseUtils.queryNumEntries(DBClass.database, table, where, args);
    }

    static String config(String name) {
        return DatabaseUtils.stringForQuery(DBClass.database, "SELECT CValue FROM Configuration WHERE CName = ?", new String[]{name});
    }
}
