/*
 * Starts the app: it logs an analytics event, opens the local database and creates its four
 * tables, refreshes the broker list in the background, and makes sure the push registration id is
 * stored and sent to the server. One second later it routes the user: on first launch to the
 * welcome screen, which it then marks as done; with no stored 'mobileno' row to LoginActivity;
 * otherwise to whichever of MainActivity or ShareAppActivity forceUserToShareApp picks.
 * createDatabase must run before any DBClass call because it assigns DBClass.database, which the
 * background tasks and the delayed routing code also use.
 */
package com.prinolix.suyogpatiltrading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prinolix.suyogpatiltrading.analytics.AppGoogleAnalytics;
import com.prinolix.suyogpatiltrading.firebaseinvite.ShareAppActivity;
import com.prinolix.suyogpatiltrading.trading.AndroidAPI;
import com.prinolix.suyogpatiltrading.trading.JSONParser;
import com.prinolix.suyogpatiltrading.trading.MainActivity;
import com.prinolix.suyogpatiltrading.welcome.PrefManager;
import com.prinolix.suyogpatiltrading.welcome.WelcomeActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    //..............................Variables..........................................................

    Handler handler;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Created only when no 'Firebase Id' row exists at startup; otherwise it stays null.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /************ google analytics ********/
        AppGoogleAnalytics application = (AppGoogleAnalytics) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Splashscreen")
                .setAction("User opened application")
                .build());

        setContentView(R.layout.activity_splash_screen);

        // Has to come before the DBClass calls below, since it sets the shared database handle
        // they all use.
        createDatabase();

        // Runs alongside the rest of onCreate; routing does not wait for the broker list to finish
        // downloading.
        new DownloadBrokerWebsiteList().execute();

        String getFCMId="SELECT CValue FROM Configuration WHERE CName = 'Firebase Id'";
        // An id stored on an earlier launch is sent to the server right away; without one, sending
        // waits for the registrationComplete broadcast.
        if(DBClass.checkIfRecordExist(getFCMId)) {

            new SendFirebaseIdActivity().execute();

        }
        else {
            /**************... Firebase Notification ...******************/

            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("registrationComplete")) {
                        // now subscribe to `global` topic to receive app wide notifications
                        FirebaseMessaging.getInstance().subscribeToTopic("global");

                        // Same preferences file and key that LoginActivity reads, with null as the
                        // default.
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                        String regId = pref.getString("regId", null);

                        Log.e("Id", "Firebase reg id: " + regId);

                        // The id is saved before the task starts because SendFirebaseIdActivity
                        // reads it back from the Configuration table rather than receiving it as
                        // an argument.
                        if (!TextUtils.isEmpty(regId)) {

                            /*********** saving and sending firebase id ***************/

                            SplashScreenActivity.saveFirebaseRegId(regId);

                            new SendFirebaseIdActivity().execute();

                        }
                    }
                }
            };

            // Only registrationComplete is listened for here; pushNotification broadcasts are not
            // handled on this screen.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));

        }

        handler=new Handler();

        // The 1000 ms delay keeps the splash visible for one second before any routing decision is
        // made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // A missing WelcomeScreen marker row means a first launch; the row is inserted
                // right after WelcomeActivity starts, so later launches take the else branch.
                if (!DBClass.checkIfRecordExist("SELECT * FROM WelcomeScreen WHERE CName = 'WelcomeScreen'")) {

                    /***********************...........Welcome Screen ............*******************************/

                    PrefManager prefManager = new PrefManager(getApplicationContext());
                    prefManager.setFirstTimeLaunch(true);

                    Intent intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                    startActivity(intent);

                    DBClass.execNonQuery("INSERT INTO WelcomeScreen(CName, CValue) VALUES('WelcomeScreen', 'Done')");

                    finish();
                } else {

                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);

                    // A 'mobileno' row, written by LoginActivity on a successful sign-in, means
                    // the user is logged in, so forceUserToShareApp replaces the login intent.
                    if (DBClass.checkIfRecordExist("SELECT * FROM Configuration WHERE CName = 'mobileno'")) {

                        intent=forceUserToShareApp();

                    }

                    startActivity(intent);
                    // Both branches finish the splash so Back never returns to it.
                    finish();
                }

            }
        },1000);

    }

    @Override
    protected void onDestroy() {
        // A null receiver (an id was already stored) is simply not found.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * A launch with a data URI goes to MainActivity with ChannelLink set to that URI. Otherwise
     * the day of the month modulo 3 decides: day 16 gives 1, which leads to ShareAppActivity
     * unless ShareHistory already has a row for today, while day 17 gives 2, which leads to
     * MainActivity with ChannelLink cleared.
     */
    public Intent forceUserToShareApp() {

        Intent result=null;

        if (getIntent().getData() != null) {

            Uri testUri = getIntent().getData();

            result = new Intent(this, MainActivity.class);
            // MainActivity reads this static field, since the link is not put into the intent's
            // extras.
            MainActivity.ChannelLink = testUri.toString();

        } else {

            Date todaysDate = Calendar.getInstance().getTime();

            // ShareHistory rows must store dates in this same dd/MM/yyyy text form for the lookup
            // below to match.
            String currentDate = (String) DateFormat.format("dd/MM/yyyy", todaysDate);

            // The two-digit day text parses to a number, e.g. "07" becomes 7; days 1, 4, 7 up to
            // 31 give a remainder of 1.
            int date = Integer.parseInt((String) DateFormat.format("dd", todaysDate));
            int dateModThree = date % 3;

            if (dateModThree == 1) {

                if (!DBClass.checkIfRecordExist("SELECT * FROM ShareHistory WHERE ShareDate = '" + currentDate + "'")) {

                    /*******************................Forced to Share App.............**********************/

                    result = new Intent(this, ShareAppActivity.class);

                } else {

                    // This branch leaves MainActivity.ChannelLink as it is, unlike the branch
                    // below.
                    result = new Intent(this, MainActivity.class);
                }


            } else {

                result = new Intent(this, MainActivity.class);
                MainActivity.ChannelLink = "";
            }

        }

        return result;
    }

    /********* Code To Save Firebase Id For Particular User ***********************/

    public static void saveFirebaseRegId(String firebaseRegId) {

        // Deleting before inserting replaces the previous id instead of adding a second 'Firebase
        // Id' row.
        DBClass.execNonQuery("DELETE FROM Configuration WHERE CName = 'Firebase Id'");

        // Doubling single quotes keeps an id containing a quote inside the SQL string literal.
        String firebaseId=firebaseRegId.replace("'","''");

        DBClass.execNonQuery("INSERT INTO Configuration(CName, CValue) VALUES('Firebase Id', '"+ firebaseId +"')");

        Log.i("Firebase Id", firebaseRegId);

    }

    /***************Code To Create Tables************************/
    public void createDatabase()
    {
        // IF NOT EXISTS makes the table creation harmless on every launch.
        DBClass.database=openOrCreateDatabase("Stockchat",MODE_PRIVATE,null);
        // Configuration is a key/value store: CName is the key, such as 'userid' or 'Firebase Id',
        // and CValue is its value.
        DBClass.execNonQuery("CREATE TABLE IF NOT EXISTS Configuration(CName VARCHAR, CValue VARCHAR);");
        DBClass.execNonQuery("CREATE TABLE IF NOT EXISTS WelcomeScreen(CName VARCHAR, CValue VARCHAR);");
        DBClass.execNonQuery("CREATE TABLE IF NOT EXISTS ShareHistory(ShareDate VARCHAR, ShareStatus VARCHAR);");
        DBClass.execNonQuery("CREATE TABLE IF NOT EXISTS BrokerAndWebsite(BrokerName VARCHAR, BrokerWebsite VARCHAR);");
    }

    /*********** Method To check for device has internet connectivity *************/
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /************ Code To Send User Firebase Id ******************/

    protected class SendFirebaseIdActivity extends AsyncTask<String, JSONObject, Boolean>
    {

        /**
         * Each task instance has its own fields; apiresult keeps the server reply to the id
         * upload.
         */
        String apiresult="",firebaseId="";

        @Override
        protected Boolean doInBackground(String... params)
        {

            AndroidAPI api = new AndroidAPI();
            try
            {
                // When offline nothing is sent, and this task does not retry.
                if(isNetworkAvailable())
                {

                    firebaseId=DBClass.getSingleValue("SELECT CValue FROM Configuration  WHERE CName = 'Firebase Id'");

                    // getSingleValue returns "" both when no row exists and when the query fails,
                    // so either case skips the upload.
                    if(!firebaseId.equals("")) {
                        JSONObject jsonObjClientData = api.GetFirebaseIdOfUser(firebaseId);

                        JSONParser parser = new JSONParser();
                        apiresult = parser.getStringValue(jsonObjClientData);
                    }

                }
            }
            catch (Exception e)
            {
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }


    /********** Code To Get Broker List ***********/
    protected class DownloadBrokerWebsiteList extends AsyncTask<String, JSONObject, Boolean>
    {
        /**
         * Column names passed to parseDataTable; their order makes [i][0] the broker name and
         * [i][1] its website.
         */
        String[] fields = {"BrokerName", "BrokerWebsite"};

        @Override
        protected Boolean doInBackground(String... params) {

            AndroidAPI api = new AndroidAPI();

            try
            {
                if(isNetworkAvailable()) {

                    JSONObject jsonObjBrokerData = api.BrokerWebsiteList();

                    JSONParser parser=new JSONParser();
                    // The old rows are deleted only after the download and parse succeed, so an
                    // exception, caught below, keeps the previous list; an empty result leaves the
                    // table empty.
                    String jsonArray[][] = parser.parseDataTable(jsonObjBrokerData, fields);

                    /*********** deleting old data **************/
                    DBClass.execNonQuery("DELETE FROM BrokerAndWebsite");

                    for(int i=0;i<jsonArray.length;i++)
                    {
                        // Quotes are doubled in both values so each fits inside its SQL string
                        // literal.
                        String brokerName=jsonArray[i][0].replace("'","''");
                        String brokerWebsite=jsonArray[i][1].replace("'","''");

                        String query="INSERT INTO BrokerAndWebsite(BrokerName, BrokerWebsite) VALUES('"+ brokerName +"', ";
                        query=query + "'"+ brokerWebsite +"')";

                        Log.e("Query", query);

                        // Each row is a separate statement; execNonQuery logs and swallows a
                        // failing insert, so the loop continues with the next row.
                        DBClass.execNonQuery(query);
                    }

                }

            }
            catch (Exception e)
            {
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

}
