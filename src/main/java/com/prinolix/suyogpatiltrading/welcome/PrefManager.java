/*
 * Stores the welcome screen's first-launch flag under "IsFirstTimeLaunch" in the private "welcome"
 * preferences; apply writes to disk asynchronously.
 */
package com.prinolix.suyogpatiltrading.welcome;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences("welcome", Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean("IsFirstTimeLaunch", isFirstTime).apply();
    }
}
