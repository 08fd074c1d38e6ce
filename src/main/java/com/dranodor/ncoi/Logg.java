/*
 * Writes messages to Android's log under one tag, splitting long text into chunks; i and e behave
 * the same, and both log at error level.
 */
package com.dranodor.ncoi;

import android.util.Log;

public class Logg {
    private static String TAG = "NCOI";

    public static void i(String str) {
        // Null and empty strings log a marker line instead of the text.
        if (str == null) {
            Log.e(TAG, "空对象!!!!!!!!!!!!!!!!");
            return;
        }
        if (str.equals("")) {
            Log.e(TAG, "空字符串!!!!!!!!!!!!!!!!");
            return;
        }
        // Text is logged in 1000-char chunks: a 2500-char string logs [0,1000), then [1000,2000),
        // then the last 500.
        final int LEN = 1000;
        int position = 0;
        while (position < str.length()) {
            int start = position;
            position += LEN;
            // The last chunk uses substring(start), so it never runs past the end of the string.
            if (position < str.length()) {
                Log.e(TAG, str.substring(start, position));
            } else {
                Log.e(TAG, str.substring(start));
            }
        }
    }

    public static void i(Object object) {
        i(object.toString());
    }

    public static void e(String str) {
        if (str == null) {
            Log.e(TAG, "空对象!!!!!!!!!!!!!!!!");
            return;
        }
        if (str.equals("")) {
            Log.e(TAG, "空字符串!!!!!!!!!!!!!!!!");
            return;
        }
        final int LEN = 1000;
        int position = 0;
        while (position < str.length()) {
            int start = position;
            position += LEN;
            if (position < str.length()) {
                Log.e(TAG, str.substring(start, position));
            } else {
                Log.e(TAG, str.substring(start));
            }
        }
    }

    public static void e(Object object) {
        e(object.toString());
    }
}
