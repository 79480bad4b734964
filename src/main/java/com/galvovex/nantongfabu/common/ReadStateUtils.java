/*
 * Stores one boolean per article id in a private SharedPreferences file, keyed by the id's decimal
 * text, so an id never marked answers false.
 */
package com.galvovex.nantongfabu.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which articles the user has opened.
 */
public class ReadStateUtils {

    private static final String PREFS = "read_state";

    public static boolean isRead(Context context, int id) {
        return prefs(context).getBoolean(String.valueOf(id), false);
    }

    public static void markRead(Context context, int id) {
        // apply updates the in-memory values at once and writes to disk later, so a following
        // isRead already sees true.
        prefs(context).edit().putBoolean(String.valueOf(id), true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
