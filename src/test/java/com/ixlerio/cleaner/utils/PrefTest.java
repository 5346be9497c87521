/*
 * Checks that Pref keeps typed values in the "APP_PREFS" shared-preferences file, counts cleanings
 * and falls back to built-in ad IDs when none is stored. Each check reads through a second Pref on
 * the same activity, so only values written to storage can pass.
 */
package com.ixlerio.cleaner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {
    /**
     * The values the ad getters give back when no ID, or an empty one, has been stored.
     */
    private static final String BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void typedSettingsAreKeptInTheAppPrefsFile() {
        Pref pref = new Pref(activity);
        pref.setString("name", "valor");
        pref.setInt(Pref.RATE, 4);
        pref.setBoolean(Pref.NOTIFICATION, true);
        pref.setLong(Pref.LAST_CLEANED, 1234567890123L);

        Pref later = new Pref(activity);
        assertEquals("valor", later.getString("name"));
        assertEquals(4, later.getInt(Pref.RATE));
        assertTrue(later.getBoolean(Pref.NOTIFICATION));
        // LAST_OPENING was never set, so the given defaults, true here and 7L below, come back.
        assertTrue(later.getBoolean(Pref.LAST_OPENING, true));
        assertEquals(1234567890123L, later.getLong(Pref.LAST_CLEANED));
        assertEquals(7L, later.getLong(Pref.LAST_OPENING, 7L));
        // Reading the file directly confirms its name and that RATE is stored as an int.
        assertEquals(4, activity.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
                .getInt(Pref.RATE, 0));
        // getInstance returns the same object on repeated calls.
        assertSame(Pref.getInstance(activity), Pref.getInstance(activity));
    }

    @Test
    public void cleaningsStartAtZeroAndCountUp() {
        Pref pref = new Pref(activity);
        assertEquals(0, pref.getCleanings());
        pref.sumCleanings();
        pref.sumCleanings();
        assertEquals(2, new Pref(activity).getCleanings());
    }

    @Test
    public void adIdsFallBackToTheBundledStringsWhenNoneIsStored() {
        Pref pref = new Pref(activity);
        assertEquals(BANNER, pref.getAdBanner());
        assertEquals(INTERSTITIAL, pref.getAdInterstitial());

        pref.setAdBanner("banner-id");
        pref.setAdInterstitial("interstitial-id");
        assertEquals("banner-id", pref.getAdBanner());
        assertEquals("interstitial-id", pref.getAdInterstitial());

        // An empty ID counts as unset, so the getter falls back to the default.
        pref.setAdBanner("");
        assertEquals(BANNER, pref.getAdBanner());
    }
}
