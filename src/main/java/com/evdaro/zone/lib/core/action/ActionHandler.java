package com.evdaro.zone.lib.core.action;

import android.content.Context;

/**
 * Handles an action itself rather than starting an activity for it. Installed with
 * Action.installActionHandler.
 */
public interface ActionHandler {

    /**
     * Perform the action.
     * @param context the context the action runs in
     * @param params the action's parameters
     * @return true if the action was performed
     */
    public boolean doAction(Context context, Params params);
}
