/*
 * Checks that the messaging connection task ends up unavailable when no text message ever arrives.
 * The test registers an SMS provider that always answers with no rows, sets the phone number, and
 * sets up one task object for MMS and then for SMS before it starts. It then waits in real time
 * until the task has posted work to the paused main looper. Finally it moves the looper's clock
 * forward 41 seconds so that the task's wait runs out.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.zone.lib.guardian.connections.DataConnectionTask;
import com.evdaro.zone.lib.guardian.connections.MessagingConnectionTask;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device guardian's text and picture message loop-back test, which self-care runs.
 */
@RunWith(AppProcessRunner.class)
public class GuardianMessagingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The phone's store of text messages, which the test cleans of its own after the wait. */
    public static class SmsStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An empty cursor with the requested columns, so every lookup for the looped-back
            // message finds nothing.
            return new MatrixCursor(projection);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one row deleted for any arguments, so the cleanup after the wait succeeds
            // although nothing is stored.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void messagingTestTimesOutAtTheTextWaitAfterAPictureTest() throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        new Prefs(context).setMdn("9135550100");
        MessagingConnectionTask task = new MessagingConnectionTask();
        task.initialize(null, "MMS");
        task.initialize(null, "SMS");
        task.start(context);
        // Polls at most 50 times 100 ms, which is 5 s of real time, while nothing is scheduled on
        // the main looper (a zero next-task time). The idle below would otherwise advance the
        // clock before the task has posted its timed wait.
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
            Thread.sleep(100);
        }
        // Runs every main-looper task that falls due within the next 41 s of the shadow clock,
        // including the task's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(DataConnectionTask.Status.STATUS_UNAVAILABLE, task.getStatus());
    }
}
