/*
 * Restores shared static state after each test by reflection, and gives tests a wait that mixes
 * real time with looper time. before primes a native graphics look-up on the test thread. after
 * nulls or resets the named static fields, then resets the billing client's test purchases. idle
 * alternates short sleeps with 10 ms looper steps, then waits for AsyncTask work.
 */
package com.norsalix.box;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: Robolectric keeps one class loader for all tests, so the app's singletons and
 * static caches would carry one test's Application, database and listeners into the next. After
 * each test this rule puts them back to their first-start state. {@link #idle(long)} lets real
 * background threads (AsyncTask, Glide, the encoder) and the main looper run together.
 */
public class AppTestRule extends ExternalResource {

    /**
     * Each row names a class, followed by the static fields of that class to set to null. A row
     * holding only the class name would clear nothing.
     */
    private static final String[][] STATICS = {
            {"com.norsalix.box.manager.CoinManager", "instance"},
            {"com.norsalix.box.manager.SignInManager", "instance"},
            {"com.norsalix.box.manager.ImageSaver", "instance"},
            {"com.norsalix.box.manager.AdManager", "instance"},
            {"com.norsalix.box.manager.BgmManager", "instance"},
            {"com.norsalix.box.billing.BillingManager", "instance"},
            {"app.ads.AdManager", "instance"},
            {"app.ads2.AdManager", "rewardedAd", "appContext", "lifecycleTracker", "configJson",
                    "fallbackConfigJson", "adParsers"},
            {"com.norsalix.box.util.PixelRepository", "deletedList", "lockSet", "unlockSet", "unlockableSet",
                    "categoryMap", "categoryNames", "hintSet", "orderCache", "checkedSet", "newPicSet", "completeSet"},
            {"com.norsalix.box.util.ActivityTracker", "topActivity"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    /**
     * Robolectric's native graphics runtime looks up its java.io and java.nio classes once, on the
     * first call that needs them (a buffer copy, BitmapFactory.decodeFile). Two Glide threads making
     * that first call together may run the look-up with each other's JNI env, which fails and
     * aborts the test JVM; one buffer copy here makes the first call, on the test thread.
     */
    @Override
    protected void before() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @Override
    protected void after() {
        try {
            for (String[] entry : STATICS) {
                // Class.forName throws when a class is renamed or gone, and after turns that into
                // a failing test instead of a silent skip.
                Class<?> type = Class.forName(entry[0]);
                for (int i = 1; i < entry.length; i++) {
                    set(type, entry[i], null);
                }
            }
            // FileProvider keeps each authority's roots, which name the last test's storage dirs.
            set(Class.forName("androidx.core.content.FileProvider"), "sCache", new java.util.HashMap<>());
            Class<?> tracker = Class.forName("com.norsalix.box.util.ActivityTracker");
            // These fields get 0, false or an empty list instead of null, because Field.set with
            // null throws for a primitive field.
            for (String count : new String[] {"startCount", "stopCount", "pauseCount", "resumeCount"}) {
                set(tracker, count, 0);
            }
            set(tracker, "inBackground", false);
            set(tracker, "activities", new java.util.ArrayList<>());
            set(Class.forName("com.norsalix.box.base.BaseDialog"), "showingCount", 0);
            // A click posts the re-enabling of clicks; a test that ends before it runs would leave
            // every bound click of the next test ignored.
            set(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BillingClient.setTestPurchases(Collections.emptyList());
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones. A null
     * target works only because every field set here is static.
     */
    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper for about {@code millis} ms of clock time while other threads work. */
    public static void idle(long millis) {
        // Each step sleeps 5 ms of real time and moves the looper 10 ms. For example, idle(100)
        // gives 10 steps: about 50 ms of sleep and 100 ms of looper clock.
        for (long t = 0; t < millis; t += 10) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // On a slow machine the app's AsyncTasks may still run: wait for them without moving the
        // clock, so what they post lands before the test looks.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // It polls at most 500 times, 10 ms apart, for about 5 s in all, then goes on whether or
        // not the pool has drained.
        for (int i = 0; i < 500 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        // A last pass runs whatever the final tasks posted.
        ShadowLooper.idleMainLooper();
    }
}
