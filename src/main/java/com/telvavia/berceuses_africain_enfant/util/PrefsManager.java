/*
 * Reads and writes a few app settings in one SharedPreferences file: the last audio index, whether
 * other apps are shown, and two item-click counters for main and splash. Each getter supplies its
 * own default when its key is absent. Each setter writes one key and calls apply, so the in-memory
 * value changes at once while the disk write runs in the background.
 */
package com.telvavia.berceuses_africain_enfant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private preferences file named after the package with ".my_prefs" added, for example
 * "com.telvavia.berceuses_africain_enfant.my_prefs".
 */
public class PrefsManager {

    private SharedPreferences preferences;
    /**
     * Replaced with a fresh editor on every setter call, so it holds no pending edits between
     * calls.
     */
    private SharedPreferences.Editor editor;

    private static final String
            KEY_LAST_AUDIO = "KEY_LAST_AUDIO",
            KEY_SHOW_OTHER_APPS = "KEY_SHOW_OTHER_APPS",
            KEY_TOTAL_ITEM_CLICK_IN_MAIN = "KEY_TOTAL_ITEM_CLICK_IN_MAIN",
            KEY_TOTAL_ITEM_CLICK_IN_SPLASH = "KEY_TOTAL_ITEM_CLICK_IN_SPLASH";


    public PrefsManager(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + ".my_prefs",
                Context.MODE_PRIVATE);
    }

    public int getLastAudio() {

        return preferences.getInt(KEY_LAST_AUDIO, 0);

    }

    public void setLastAudio(int lastAudio) {

        editor = preferences.edit();
        editor.putInt(KEY_LAST_AUDIO, lastAudio);
        editor.apply();

    }

    public void setShowOtherApps(boolean showOtherApps) {

        editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_OTHER_APPS, showOtherApps);
        editor.apply();

    }

    public boolean isShowOtherApps() {

        return preferences.getBoolean(KEY_SHOW_OTHER_APPS, true);

    }

    public int getTotalItemClickInMain() {

        // Defaults to 2, unlike the splash counter, which defaults to 0.
        return preferences.getInt(KEY_TOTAL_ITEM_CLICK_IN_MAIN, 2);

    }

    public void setTotalItemClickInMain(int totalItemClickInMain) {

        editor = preferences.edit();
        editor.putInt(KEY_TOTAL_ITEM_CLICK_IN_MAIN, totalItemClickInMain);
        editor.apply();

    }

    public int getTotalItemClickInSplash() {

        return preferences.getInt(KEY_TOTAL_ITEM_CLICK_IN_SPLASH, 0);

    }

    public void setTotalItemClickInSplash(int totalItemClickInSplash) {

        editor = preferences.edit();
        editor.putInt(KEY_TOTAL_ITEM_CLICK_IN_SPLASH, totalItemClickInSplash);
        editor.apply();

    }
}
