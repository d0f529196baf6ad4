package com.prinolix.suyogpatiltrading.trading;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.prinolix.suyogpatiltrading.DBClass;
import com.prinolix.suyogpatiltrading.R;

public class MainActivity extends AppCompatActivity {

    // Set by the splash screen from a launch's data URI; empty means the portal page.
    public static String ChannelLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(TextUtils.isEmpty(ChannelLink) ? DBClass.webURL : ChannelLink);
    }
}
