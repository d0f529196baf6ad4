/*
 * Intro screen whose button clears the first-launch flag through PrefManager before opening
 * LoginActivity.
 */
package com.prinolix.suyogpatiltrading.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.prinolix.suyogpatiltrading.LoginActivity;
import com.prinolix.suyogpatiltrading.R;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    /**************** Get Started Button Click *******************/
    public void btnStartClick(View v) {
        new PrefManager(this).setFirstTimeLaunch(false);
        startActivity(new Intent(this, LoginActivity.class));
        // finish removes the welcome screen from the back stack, so pressing back on the login
        // screen does not return here.
        finish();
    }
}
