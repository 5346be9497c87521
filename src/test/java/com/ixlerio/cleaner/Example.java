/*
 * Counts one cleaning through Pref and posts the total with Post, printing whichever callback
 * answers; the loop at the end keeps the test alive until one of them has run.
 */
package com.ixlerio.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixlerio.cleaner.utils.Post;
import com.ixlerio.cleaner.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The utilities as the app uses them: counts a cleaning, then sends the count to the server at
 * -Durl (by default the stand-in stubs/Server.java on port 8080). It prints; it asserts nothing.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pref pref = Pref.getInstance(activity);
        // Robolectric gives each test fresh preferences, so the count goes from 0 to 1 here and 1
        // is the value that gets sent.
        pref.sumCleanings();
        System.out.println("Cleanings: " + pref.getCleanings());
        System.out.println("Banner ad ID: " + pref.getAdBanner());
        System.out.println("Interstitial ad ID: " + pref.getAdInterstitial());

        AtomicBoolean done = new AtomicBoolean();
        new Post(activity)
                .setLoading()
                .setError()
                .onSuccess(result -> {
                    System.out.println("Success: " + result);
                    done.set(true);
                })
                .onError(result -> {
                    System.out.println("Error: " + result);
                    done.set(true);
                })
                .send(System.getProperty("url", "http://127.0.0.1:8080/?"),
                        "cleanings", pref.getCleanings());
        // Polls for up to 3000 × 10 ms, about 30 s. idle() runs the main-looper tasks that deliver
        // the callbacks, and a timeout ends the test without failing it.
        for (int i = 0; i < 3000 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
