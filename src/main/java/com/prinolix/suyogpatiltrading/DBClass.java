/*
 * Static helpers over one shared SQLite handle, DBClass.database, which
 * SplashScreenActivity.createDatabase opens directly rather than through this helper's
 * constructor. Callers pass complete SQL strings: statements go through execNonQuery, and queries
 * return a cursor, the first column of the first row, or a row count.
 */
package com.prinolix.suyogpatiltrading;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBClass extends SQLiteOpenHelper {

    public static String webURL="https://market-portal.example/";
    public static String MobileAppId = "YOUR_ADMOB_APP_ID";
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String videoAdUnitId = "YOUR_VIDEO_AD_UNIT_ID";

    /**
     * Stays null until SplashScreenActivity.createDatabase assigns it, so every helper below
     * depends on that call having run first.
     */
    public static SQLiteDatabase database;

    public DBClass(Context context) {
        super(context, "Stockchat", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Failures are logged and swallowed, so callers cannot tell whether the statement ran.
     */
    public static void execNonQuery(String query) {
        try {
            Log.i("Query",query);
            database.execSQL(query);
        } catch (Exception e) {
            Log.e("Exception",e.getMessage());
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getCursorData(String query) {
        return database.rawQuery(query, null);
    }

    /**
     * Returns the first row's first column; an empty result and a thrown exception both give "".
     */
    public static String getSingleValue(String query) {
        Log.e("SELECT Query", query);
        try (Cursor cursor = getCursorData(query)) {
            while (cursor.moveToNext()) {
                return cursor.getString(0);
            }
            Log.e("Single Value", "");
            return "";
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * try-with-resources closes the cursor after counting; unlike getSingleValue, exceptions here
     * propagate to the caller.
     */
    public static int getNoOfRows(String query) {
        try (Cursor cursor = database.rawQuery(query, null)) {
            return cursor.getCount();
        }
    }

    public static boolean checkIfRecordExist(String query) {
        return getNoOfRows(query) > 0;
    }
}
