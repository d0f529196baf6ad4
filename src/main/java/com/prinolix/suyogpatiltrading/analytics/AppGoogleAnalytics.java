package com.prinolix.suyogpatiltrading.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

public class AppGoogleAnalytics extends Application {

    public static String trackingId = "YOUR_GA_TRACKING_ID";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads google_app_id and the other Firebase values from res/values.
        FirebaseApp.initializeApp(this);
    }

    /**
     * One tracker for the whole app, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
        }
        return mTracker;
    }
}
