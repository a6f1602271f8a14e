/*
 * Reads and writes typed user settings in the Java Preferences node for the package of Main,
 * through static methods that all share that one node. A read of a key that was never stored falls
 * back to null, 0.0, 0 or false.
 */
package com.selnenia.goodmanagement.app.tools;

import com.selnenia.goodmanagement.app.Main;

import java.util.prefs.Preferences;

public class AppPreferences {
    /**
     * Resolved once when the class loads, and every getter and setter goes through it, so one key
     * name refers to the same stored entry whatever type is used to read or write it.
     */
    private static final Preferences preferences = Preferences.userNodeForPackage(Main.class);

    public static String getString(String prefName){
        return preferences.get(prefName,null);
    }

    public static double getDouble(String prefName){
        return preferences.getDouble(prefName,0.0);
    }

    public static int getInteger(String prefName){
        return preferences.getInt(prefName,0);
    }

    public static boolean getBoolean(String prefName){
        return preferences.getBoolean(prefName, false);
    }

    public static void setString(String prefName, String value){
        preferences.put(prefName,value);
    }

    public static void setDouble(String prefName,double value){
        preferences.putDouble(prefName,value);
    }

    public static void setInteger(String prefName, int value){
        preferences.putInt(prefName,value);
    }

    public static void setBoolean(String prefName, boolean value){
        preferences.putBoolean(prefName,value);
    }
}
