package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Handles one command that {@link CommandActivity} has verified and dispatched by name.
 */
public abstract class CommandHandler {

    /**
     * Carries out one command.
     * 
     * @param context The activity that received the command.
     * @param json The command, with its "cmd" name and its arguments.
     * @param intent The intent that carried the command.
     */
    public abstract void handleCommand(Context context, JSONObject json, Intent intent);
}
