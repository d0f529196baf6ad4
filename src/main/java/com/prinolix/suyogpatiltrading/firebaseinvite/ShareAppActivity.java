/*
 * Offers a plain-text share of the app name and DBClass.webURL through the system chooser. On
 * return from the chooser, whatever its result code, it records today in ShareHistory and moves on
 * to MainActivity. The click starts the chooser with SHARE_REQUEST, and onActivityResult matches
 * that code before writing the row.
 */
package com.prinolix.suyogpatiltrading.firebaseinvite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;

import com.prinolix.suyogpatiltrading.DBClass;
import com.prinolix.suyogpatiltrading.R;
import com.prinolix.suyogpatiltrading.trading.MainActivity;

import java.util.Calendar;

public class ShareAppActivity extends AppCompatActivity {

    /**
     * Request code that ties the chooser's return to the ShareHistory insert; results with any
     * other code are ignored.
     */
    static final int SHARE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
    }

    /**************** Share Button Click *******************/
    public void btnShareClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Join me on " + getString(R.string.app_name) + ": " + DBClass.webURL);
        startActivityForResult(Intent.createChooser(share, "Share via"), SHARE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share sheet reports no result, so coming back from it counts as shared.
        if (requestCode == SHARE_REQUEST) {
            // dd/MM/yyyy, the form SplashScreenActivity matches against.
            String today = (String) DateFormat.format("dd/MM/yyyy", Calendar.getInstance().getTime());
            // The date and status are bound as arguments rather than spliced into the SQL text.
            DBClass.database.execSQL("INSERT INTO ShareHistory(ShareDate, ShareStatus) VALUES(?, ?)", new Object[]{today, "Shared"});

            startActivity(new Intent(this, MainActivity.class));
            // finish drops this screen, so pressing back on MainActivity does not return to the
            // share prompt.
            finish();
        }
    }
}
