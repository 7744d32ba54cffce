/*
 * Writes text to the Android debug log under the tag MT.
 */
package ru.dalvinia.m.mt.utils;

import android.util.Log;

public class Function {
    public static void addLog(String text) {
        Log.d("MT", text);
    }
}
