/*
 * Checks that the app's default uncaught exception handler starts the splash screen in a new task,
 * whichever thread the exception came from.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RestartTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionOnAnyThreadStartsSplashAgain() {
        // The main thread and a worker thread that was never started are both passed in, so the
        // restart must not depend on which thread failed.
        for (Thread thread : new Thread[] {Thread.currentThread(), new Thread("worker")}) {
            // MyApp's handler is the JVM's default one; it is called as the JVM would call it.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, new IllegalStateException("crash"));
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            // A start from the application context rather than from an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
