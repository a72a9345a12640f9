/*
 * Applies a preferences edit described by a JSON command: it opens a named preferences file, or
 * the default one when no name is given, and then, based on the "cmd" field, clears the file,
 * removes listed keys or sets one typed value. All changes go through a single editor that is
 * applied once at the end with apply, which writes asynchronously. A JSONException thrown before
 * that point is logged and discards every pending change.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsCommandHandler extends CommandHandler {
    private Logger log = Logger.getLogger(PrefsCommandHandler.class);

    /**
     * Values of the "cmd" field, compared exactly; any other value is logged and leaves the file
     * unchanged.
     */
    public static final String COMMAND_CLEAR = "com.evdaro.psdg.CLEAR_PREFS";
    public static final String COMMAND_REMOVE = "com.evdaro.psdg.REMOVE_PREF";
    public static final String COMMAND_SET = "com.evdaro.psdg.SET_PREF";

    public static final String JSON_PREFS_NAME = "prefs_name";
    public static final String JSON_KEY = "key";
    public static final String JSON_KEYS = "keys";
    public static final String JSON_TYPE = "type";
    public static final String JSON_VALUE = "value";

    /**
     * Accepted values of the "type" field for COMMAND_SET; a missing or empty type is treated as
     * string.
     */
    private static final String TYPE_STRING = "string";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";

    public PrefsCommandHandler() {
        super();
    }

    @Override
    public void handleCommand(Context context, JSONObject json, Intent intent) {
        try {
            // optString returns "" when the field is missing, which selects the default
            // preferences file.
            String prefsName = json.optString(JSON_PREFS_NAME);
            SharedPreferences prefs;
            if (Util.isNonEmptyString(prefsName)) {
                prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            } else {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            if (prefs == null) {
                log.error("Cannot find prefs '" + prefsName + "'");
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                // A missing "cmd" throws JSONException here, so nothing is applied.
                String cmd = json.getString("cmd");
                if (COMMAND_CLEAR.equals(cmd)) {
                    editor.clear();
                } else if (COMMAND_REMOVE.equals(cmd)) {
                    // The "keys" array and the single "key" are both honoured in the same command,
                    // and either one may be absent.
                    JSONArray keys = json.optJSONArray(JSON_KEYS);
                    if (keys != null) {
                        int max = keys.length();
                        for (int i = 0; i < max; i++) {
                            editor.remove(keys.getString(i));
                        }
                    }
                    String key = json.optString(JSON_KEY);
                    if (Util.isNonEmptyString(key)) {
                        editor.remove(key);
                    }
                } else if (COMMAND_SET.equals(cmd)) {
                    // "key" and "value" are both required; if either is missing, JSONException is
                    // thrown and the command is dropped.
                    String key = json.getString(JSON_KEY);
                    String type = json.optString(JSON_TYPE);
                    String value = json.getString(JSON_VALUE);
                    // A missing type defaults to string
                    if (type == null || type.length() == 0 || TYPE_STRING.equals(type)) {
                        editor.putString(key, value);
                    } else if (TYPE_BOOLEAN.equals(type)) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case;
                        // every other string, such as "1" or "yes", stores false.
                        editor.putBoolean(key, Boolean.parseBoolean(value));
                    } else if (TYPE_INT.equals(type)) {
                        // The value must be a decimal number within int range, because
                        // Integer.parseInt rejects anything else and that exception is not a
                        // JSONException.
                        editor.putInt(key, Integer.parseInt(value));
                    } else if (TYPE_LONG.equals(type)) {
                        editor.putLong(key, Long.parseLong(value));
                    } else if (TYPE_FLOAT.equals(type)) {
                        editor.putFloat(key, Float.parseFloat(value));
                    } else {
                        // An unknown type is only logged; the editor is still applied below, with
                        // no change pending.
                        log.error("Invalid type '" + type + "' in " + json.toString());
                    }
                } else {
                    log.error("Error handling command '" + json.toString() + "': unknown cmd");
                }
                // Runs for every command that got past parsing, including unknown ones, which then
                // apply an empty edit.
                editor.apply();
            }
        } catch (JSONException ex) {
            log.error("Error handling command '" + json.toString(), ex);
        }
    }
}
