/*
 * Replaces an install session's commit so that a test decides when installs finish. Each commit
 * records its status receiver in a static list and sends it STATUS_PENDING_USER_ACTION, together
 * with a confirmation intent in EXTRA_INTENT. A later call to confirm() empties the list and sends
 * STATUS_SUCCESS to each receiver. The list is static, so it is shared by all sessions and keeps
 * its entries across tests until confirm() empties it.
 */
package com.evdaro.zone;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * An install session's commit as the phone answers an app that may not install silently: it asks
 * the app to show the user the platform's install confirmation, and the outcome follows the
 * user's answer ({@link #confirm}). Robolectric's own shadow reports success at once, without the
 * session status.
 */
@Implements(PackageInstaller.Session.class)
public class InstallSessionShadow extends ShadowPackageInstaller.ShadowSession {

    /** The status receivers of the sessions committed and not yet answered. */
    public static final List<IntentSender> PENDING = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        // The receiver is recorded before the pending status goes out, so it is already listed
        // when it handles that status.
        PENDING.add(statusReceiver);
        send(statusReceiver, PackageInstaller.STATUS_PENDING_USER_ACTION,
                new Intent("android.content.pm.action.CONFIRM_INSTALL"));
    }

    /** The user accepts every install that waits for confirmation. */
    public static void confirm() {
        // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside the loop
        // cannot throw. Each receiver then gets success exactly once. A receiver that commits
        // again while handling success is left for the next confirm().
        for (IntentSender receiver : PENDING) {
            PENDING.remove(receiver);
            send(receiver, PackageInstaller.STATUS_SUCCESS, null);
        }
    }

    private static void send(IntentSender receiver, int status, Intent confirmation) {
        // EXTRA_STATUS is always set; the confirmation intent is added only for the pending
        // status.
        Intent result = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status);
        if (confirmation != null) {
            result.putExtra(Intent.EXTRA_INTENT, confirmation);
        }
        try {
            // Sent with code 0 and no completion callback or handler thread.
            receiver.sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null);
        } catch (IntentSender.SendIntentException e) {
            // Wraps the checked exception so that commit and confirm need not declare it; a failed
            // send fails the test.
            throw new IllegalStateException(e);
        }
    }
}
