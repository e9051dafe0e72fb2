/*
 * Stores and reads back a message token, a user name and a password as strings in the
 * SharedPreferences file named USER_CRED. Each public save or get method names one key and calls a
 * private setPreference or getPreference helper, which opens the preferences again on every call.
 * Saves go through commit, so they are written synchronously. String reads turn a missing key into
 * an empty string.
 */
package ch.fenravia.titilisexplore.home.weather;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small Cache of the API, to hold the credentials to get access to the API.
 */
public class ApiCache {

    //pref tags
    final static public String DEFAULT = "default_value";
    final static private String EMPTY = "";
    final static private String TOKEN = "TOKEN";
    final static private String USER_NAME = "USER_NAME";
    final static private String USER_PASSWORD = "USER_PASSWORD";
    final static private String USER_CRED = "USER_CRED";

    static public void saveMessageToken(Context context, String userName)
    {
        setPreference(context, TOKEN, userName);
    }

    static public String getMessageToken(Context context)
    {
        return getPreference(context, TOKEN);
    }


    static public void saveUserName(Context context, String userName)
    {
        setPreference(context, USER_NAME, userName);
    }

    static public String getUserName(Context context)
    {
        return getPreference(context, USER_NAME);
    }

    static public void savePassword(Context context, String pwd)
    {
        setPreference(context, USER_PASSWORD,pwd);
    }

    static public String getPassword(Context context)
    {
        return getPreference(context, USER_PASSWORD);
    }

    /**
     * commit writes before returning and reports success as a boolean, but the public save methods
     * discard it. Mode 0 is Context.MODE_PRIVATE.
     */
    private static boolean setPreference(Context context, String PREFERENCE_TAG, String value)
    {
        SharedPreferences settings = context.getSharedPreferences(USER_CRED, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFERENCE_TAG, value);
        return editor.commit();

    }
    private static boolean setPreference(Context context, String PREFERENCE_TAG, boolean value)
    {
        SharedPreferences settings = context.getSharedPreferences(USER_CRED, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_TAG, value);
        return editor.commit();
    }
    private static boolean setPreference(Context context, String PREFERENCE_TAG, int value)
    {
        SharedPreferences settings = context.getSharedPreferences(USER_CRED, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFERENCE_TAG, value);
        return editor.commit();
    }

    private static boolean getPreference(Context context, String PREFERENCE_TAG, boolean def)
    {
        SharedPreferences settings = context.getSharedPreferences(USER_CRED, 0);
        return settings.getBoolean(PREFERENCE_TAG, def);
    }

    private static String getPreference(Context context, String PREFERENCE_TAG)
    {
        SharedPreferences settings = context.getSharedPreferences(USER_CRED, 0);

        // A missing key yields DEFAULT, which is then swapped for EMPTY. Callers therefore get ""
        // both when nothing was saved and when the text "default_value" itself was saved.
        String retVal = settings.getString(PREFERENCE_TAG, DEFAULT);
        if (DEFAULT.equals(retVal))
            retVal = EMPTY;

        return retVal;
    }

    /**
     * Returns 0 when the key is absent, so a stored 0 and no entry look the same.
     */
    private static int getPreferenceint(Context context, String PREFERENCE_TAG)
    {
        SharedPreferences settings = context.getSharedPreferences(USER_CRED, 0);
        return settings.getInt(PREFERENCE_TAG, 0);
    }


}
