/*
 * Routes an activity's managed-dialog calls (show, dismiss, remove) to the real Activity code
 * instead of ShadowActivity's versions. Each override calls the matching method through a
 * Robolectric reflector marked @Direct. The platform's own dialog bookkeeping then runs, and it
 * calls onCreateDialog(int, Bundle).
 */
package com.evdaro.zone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * An activity's managed dialogs as the phone runs them: Robolectric's own shadow builds them with
 * onCreateDialog(int) only, never the onCreateDialog(int, Bundle) that activities may override.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

    /**
     * The real Activity this shadow is attached to; Robolectric injects it.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // @Direct runs Activity's own body for this method rather than a shadow's, so the call
        // does not come back into this override.
        return reflector(Platform.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void showDialog(int id) {
        reflector(Platform.class, activity).showDialog(id);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(Platform.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(Platform.class, activity).removeDialog(id);
    }

    /**
     * Each method here must match an Activity method's name and parameters, so that the reflector
     * can bind to it.
     */
    @ForType(Activity.class)
    interface Platform {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void showDialog(int id);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
