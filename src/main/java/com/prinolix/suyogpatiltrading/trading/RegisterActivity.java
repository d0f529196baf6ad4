/*
 * Registration screen. A click checks the name and a 10-character mobile number, then checks for
 * an active network, then runs AsyncActivity. AsyncActivity calls the portal's Register with the
 * device's ANDROID_ID and routes on the string it gets back. On "success" the user is sent to
 * LoginActivity. "exists" and any other text, including a caught exception's text, only show a
 * toast.
 */
package com.prinolix.suyogpatiltrading.trading;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prinolix.suyogpatiltrading.LoginActivity;
import com.prinolix.suyogpatiltrading.R;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    //..............................Variables..........................................................

    Context context;
    EditText etxtName, etxtMobileNo;
    /**
     * Plain fields rather than task parameters: the click writes them, and the task reads them on
     * its worker thread and again in onPostExecute.
     */
    String name="",mobileno="",installationid="",apiresult="";

    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context=this;

        etxtName=findViewById(R.id.etxtName);
        etxtMobileNo=findViewById(R.id.etxtMobileNo);

        // ANDROID_ID serves as the installation id sent with Register.
        installationid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*******. Register Button Click .*********/
    public void btnRegisterClick(View v)
    {
        name=etxtName.getText().toString().trim();
        // Only the name is trimmed. Length 10 is the only check on the number: 9 or 11 characters
        // show the field error and stop here.
        mobileno=etxtMobileNo.getText().toString();

        if(name.length()==0)
        {
            etxtName.setError("enter name");
            etxtName.requestFocus();
            return;
        }

        if(!(mobileno.length()==10))
        {
            etxtMobileNo.setError("enter 10 digit mobile no");
            etxtMobileNo.requestFocus();
            return;
        }

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            new AsyncActivity().execute();
        } else {
            showMessage("no internet connection available...");
        }
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /*************** Asynchronous Thread Class ************************/

    protected class AsyncActivity extends AsyncTask<String, JSONObject, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params) {
            try
            {
                JSONObject jsonObjClientData = new AndroidAPI().Register(name, mobileno, installationid);
                apiresult=new JSONParser().getStringValue(jsonObjClientData);
            }
            catch (Exception e)
            {
                // A failure is folded into apiresult as the exception text, so onPostExecute falls
                // through to the "something went wrong" toast and shows that text.
                apiresult=e.toString();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("please wait registering...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pDialog.dismiss();

            if(apiresult.equals("success"))
            {
                showMessage("registered successfully, please sign in...");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
            else if(apiresult.equals("exists"))
            {
                showMessage("mobile no already registered...");
            }
            else
            {
                showMessage("something went wrong : " + apiresult);
            }
        }
    }
}
