/*
 * Reads the detect screen's language choices from a preferences file and maps them to language
 * codes, and checks for a network.
 */
package com.free.camera.translator.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.free.camera.translator.model.LangConstants;

public class Utils {
    /** Keys of the detect screen's stored indices into Const.TRANSLATE_FROM. */
    public static final String LANGUAGE_FROM_CODE = "language_from_code";
    public static final String LANGUAGE_TO_CODE = "language_to_code";

    public static SharedPreferences getSharedPrefs(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences("camera.translator.settings", Context.MODE_PRIVATE);
    }

    /** English by default. */
    public static int getSelectedFrom(Context context) {
        // The stored value is an index into Const.TRANSLATE_FROM, read as 0 when nothing is
        // stored.
        return getSharedPrefs(context).getInt(LANGUAGE_FROM_CODE, 0);
    }

    /** Spanish by default. */
    public static int getSelectedTo(Context context) {
        return getSharedPrefs(context).getInt(LANGUAGE_TO_CODE, 1);
    }

    // Const.TRANSLATE_FROM starts at LangConstants' index 1.
    public static String getLanguageFromCode(Context context) {
        // The stored index is one below the LangConstants index: a stored 2 (French) reads
        // arrCode[3], "fr".
        return LangConstants.arrCode[getSelectedFrom(context) + 1];
    }

    public static String getLanguageToCode(Context context) {
        return LangConstants.arrCode[getSelectedTo(context) + 1];
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
