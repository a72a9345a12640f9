package com.evdaro.zone.lib.core.action;

import android.content.Context;
import android.content.Intent;

/**
 * Creates the intent that starts an action. Installed with Action.installIntentFactory.
 */
public interface IntentFactory {

    /**
     * Create the intent for the action.
     * @param context the context the action runs in
     * @param params the action's parameters
     * @return the intent to start, or null if there is none
     */
    public Intent createIntent(Context context, Params params);
}
