/*
 * Robolectric base for UI tests: each test starts with MainActivity created, started and resumed,
 * and with the AsyncTask executor swapped for a list, so background work runs on the test thread
 * only when runQueued drains it.
 */
package com.minevan.bassengineer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/**
 * Starts MainActivity with background tasks queued, so a test runs them when it chooses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final ArrayList<Runnable> queued = new ArrayList<>();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() {
        // Must come before the activity is built, since onCreate starts the loader and license
        // tasks.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runQueued();
    }

    void runQueued() {
        while (!queued.isEmpty()) queued.remove(0).run();
        // Idling the main looper then runs work posted back to the main thread, such as task
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        runQueued();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void setText(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
