/*
 * Collects a 10-digit mobile number, checks connectivity, sends it with the device's ANDROID_ID to
 * the login API on a background task, and on success replaces the stored session rows in the
 * Configuration table before opening MainActivity. The click handler fills the mobileno, password
 * and installationid fields, doInBackground writes apiresult, and onPostExecute reads it. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, stores the push
 * registration id through SplashScreenActivity.saveFirebaseRegId. The Configuration writes go
 * through DBClass.database, which SplashScreenActivity.createDatabase opens.
 */
package com.prinolix.suyogpatiltrading;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prinolix.suyogpatiltrading.analytics.AppGoogleAnalytics;
import com.prinolix.suyogpatiltrading.trading.AndroidAPI;
import com.prinolix.suyogpatiltrading.trading.JSONParser;
import com.prinolix.suyogpatiltrading.trading.MainActivity;
import com.prinolix.suyogpatiltrading.trading.RegisterActivity;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    //..............................Variables..........................................................

    Context context;
    EditText etxtMobileNo;
    /**
     * These fields carry the request inputs from btnSignInClick into doInBackground and the reply
     * from doInBackground into onPostExecute, which AsyncTask runs only after the background work
     * finishes.
     */
    String mobileno="",password="",installationid="",apiresult="";

    /**
     * Created fresh in onPreExecute for each sign-in task and dismissed at the start of
     * onPostExecute.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context=this;

        /************ google analytics ********/
        AppGoogleAnalytics application = (AppGoogleAnalytics) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Login")
                .setAction("User Visited Login page")
                .build());

        /************* Casting ********************/

        etxtMobileNo=findViewById(R.id.etxtMobileNo);

        /**************** Code to fetch device installation id ***********/

        installationid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        /*************... Firebase Notification ...****************/


        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            // Handles both actions added to the filter below: registrationComplete subscribes to
            // the "global" topic and stores the id, while pushNotification shows the message in a
            // toast and puts its text into the mobile-number field.
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    String message = intent.getStringExtra("message");

                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

                    etxtMobileNo.setText(message);

                }
            }
        };

        // The action strings must match exactly what the sender broadcasts, or onReceive is never
        // called.
        IntentFilter filter = new IntentFilter("registrationComplete");
        filter.addAction("pushNotification");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, filter);

        // Called once directly so that an id already in preferences is saved even if its
        // registrationComplete broadcast went out before this receiver was registered.
        displayFirebaseRegId();
    }

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onDestroy() {
        // Unregistering here stops broadcasts from reaching a destroyed activity and releases the
        // receiver's hold on it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

    // Fetches reg id from shared preferences
    // and saves it in the local database
    private void displayFirebaseRegId() {
        // Reads the same preferences file and key as the receiver in SplashScreenActivity; null is
        // returned when no id has been stored yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        Log.e("Id", "Firebase reg id: " + regId);

        // TextUtils.isEmpty treats null and "" alike, so nothing is written until a real id
        // exists; saveFirebaseRegId then replaces any earlier 'Firebase Id' row.
        if (!TextUtils.isEmpty(regId))
        {
            /*********** saving firebase id ***************/

            SplashScreenActivity.saveFirebaseRegId(regId);

        }

    }


    /*******. Sign In Button Click .*********/
    public void btnSignInClick(View v)
    {
        mobileno=etxtMobileNo.getText().toString();

        // The password is reset to empty on every click and passed to AndroidAPI.Login as such.
        password="";

        // This check counts characters only, so any 10-character text passes; a shorter or longer
        // entry marks the field with an error and stops here.
        if(!(mobileno.length()==10))
        {
            etxtMobileNo.setError("enter 10 digit mobile no");
            etxtMobileNo.requestFocus();
            return;
        }

        /******** Checking internet Connectivity *********************/

        boolean connectionStatus = isNetworkAvailable();
        // With no connected network a toast is shown and no request task is started.
        if (connectionStatus) {
            new AsyncActivity().execute();
        } else {
            showMessage("no internet connection available...");
        }

    }

    /*********** Method To check for device has internet connectivity *************/
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, hence the null test
        // before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**************** Register Button Click *******************/
    public void btnRegistrationClick(View v)
    {
        Intent intent=new Intent(context, RegisterActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from registration does
        // not return here.
        finish();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /*************** Asynchronous Thread Class ************************/

    protected class AsyncActivity extends AsyncTask<String, JSONObject, Boolean>
    {
        /**
         * Runs off the UI thread. The returned Boolean is always true; onPostExecute decides the
         * outcome from apiresult instead.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            AndroidAPI api = new AndroidAPI();
            try
            {
                // installationid is the ANDROID_ID that onCreate read from Settings.Secure.
                JSONObject jsonObjClientData = api.Login(
                        mobileno,
                        password,
                        installationid
                );

                JSONParser parser=new JSONParser();
                // onPostExecute treats this string either as the literal "failed" or as a
                // slash-separated user record.
                apiresult=parser.getStringValue(jsonObjClientData);
            }
            catch (Exception e)
            {
                // "".split("/") gives one element, so onPostExecute lands in its catch.
                apiresult="";
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("please wait validating...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so Back cannot dismiss the dialog while the request is pending.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed first so the dialog closes on the success, failure and exception paths
            // alike.
            pDialog.dismiss();

            try
            {
                // Only an exact "failed" reply counts as an unknown number; any other text is
                // parsed as a user record.
                if(apiresult.equals("failed"))
                {
                    showMessage("mobile no doesn't exists...");
                }
                else {

                    // Expects "userid/mobileno/name", e.g. "7/9999999999/Test" gives
                    // {"7","9999999999","Test"}. With fewer than three parts the name's indexing
                    // throws before the old session is wiped, and the catch reports it. A "/"
                    // inside the name would cut the name short.
                    String[] resultArray = apiresult.split("/");
                    // Single quotes are doubled so the value fits inside an SQL string literal,
                    // e.g. O'Neil becomes O''Neil.
                    String name = resultArray[2].replace("'", "''");

                    // Clears the previous user's rows but keeps 'Firebase Id', so the push
                    // registration survives a change of account.
                    DBClass.execNonQuery("DELETE FROM Configuration WHERE CName <> 'Firebase Id'");

                    // These key/value rows are the stored session; SplashScreenActivity checks for
                    // the 'mobileno' row on the next launch to skip this screen.
                    DBClass.execNonQuery("INSERT INTO Configuration(CName, CValue) VALUES('userid', '" + resultArray[0].replace("'", "''") + "')");
                    DBClass.execNonQuery("INSERT INTO Configuration(CName, CValue) VALUES('mobileno', '" + resultArray[1].replace("'", "''") + "')");
                    DBClass.execNonQuery("INSERT INTO Configuration(CName, CValue) VALUES('name', '" + name + "')");

                    Intent intent=new Intent(context, MainActivity.class);
                    startActivity(intent);
                    // Finishing keeps Back in MainActivity from returning to the login form.
                    finish();

                }
            }
            catch (Exception ex)
            {
                // Reports any exception from parsing or the database calls, e.g. the index error
                // raised when the reply has fewer than three parts.
                showMessage("something went wrong : " + ex.getMessage());
            }

        }
    }

}
