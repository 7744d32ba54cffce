package ru.dalvinia.m.mt.entity;

import android.content.SharedPreferences;

/**
 * Application-wide state.
 */
public class cMain {
    /** Preferences "mtSettings", opened by MainActivity. */
    public static SharedPreferences mSettings;
}
