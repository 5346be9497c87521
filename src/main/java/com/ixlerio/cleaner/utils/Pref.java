/*
 * Wraps a private SharedPreferences file with typed getters and setters. Each getter returns a
 * fixed default when a key is absent, and each setter commits right away. Helpers on top keep a
 * cleaning counter and two ad identifiers, which fall back to string resources while nothing is
 * stored.
 */
package com.ixlerio.cleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerio.cleaner.R;

public class Pref {
    // CONSTANTES
    // -----------------------------------------------------------
    private static final String PREF_NAME = "APP_PREFS";

    public static final String RATE = "calificar";
    private static final String CLEANINGS = "cleanings";
    private static final String AD_BANNER = "ad_banner";
    private static final String AD_INTERSTITIAL = "ad_interstitial";

    public static final String LAST_OPENING = "last_opening";
    public static final String LAST_CLEANED = "last_cleaned";
    public static final String NOTIFICATION = "notification";

    // PROPIEDADES
    // -----------------------------------------------------------
    private static Pref instance;

    private SharedPreferences sharePrefences;
    private SharedPreferences.Editor editor;

    private Resources res;

    /**
     * Lazy creation without synchronization; the public constructor also allows separate, uncached
     * instances.
     */
    public static Pref getInstance(Context context) {
        if (instance == null)
            instance = new Pref(context);
        return instance;
    }

    // CONSTRUCTOR
    // -----------------------------------------------------------
    public Pref(Context context) {
        res = context.getResources();

        this.sharePrefences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is kept and reused for every write made through this instance.
        this.editor = sharePrefences.edit();
    }

    // UTILS
    // -----------------------------------------------------------

    public String getString(String key) {
        // Missing keys read as "" here, 0 from getInt and getLong, and false from the one-argument
        // getBoolean.
        return sharePrefences.getString(key, "");
    }

    public int getInt(String key) {
        return sharePrefences.getInt(key, 0);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharePrefences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread, once per setter call.
        editor.commit();
    }

    public long getLong(String key, long defVal) {
        return sharePrefences.getLong(key, defVal);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void sumCleanings() {
        // Read-modify-write: a stored 3 becomes 4, and an absent key reads as 0, so the first call
        // stores 1.
        setInt(CLEANINGS, getInt(CLEANINGS) + 1);
    }

    public int getCleanings() {
        return getInt(CLEANINGS);
    }

    public void setAdBanner(String value) {
        setString(AD_BANNER, value);
    }

    public String getAdBanner() {
        String result = getString(AD_BANNER);
        // An empty stored value, including one never set, falls back to the resource, so setting
        // "" restores the default.
        if (result.isEmpty())
            result = res.getString(R.string.ad_banner);
        return result;
    }

    public void setAdInterstitial(String value) {
        setString(AD_INTERSTITIAL, value);
    }

    public String getAdInterstitial() {
        String result = getString(AD_INTERSTITIAL);
        // Same fallback rule as the banner, using the interstitial resource.
        if (result.isEmpty())
            result = res.getString(R.string.ad_interstitial);
        return result;
    }
}
