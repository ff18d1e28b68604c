/*
 * Stores recent-login fields, per-device passwords, per-index defence area names, per-key phone
 * numbers and an unread message count in one private SharedPreferences file. Each getter opens the
 * file through the caller's Context and returns a default when the key is absent. Each setter
 * opens an editor, writes one value and calls commit(), which writes synchronously; its boolean
 * result is dropped. Callers reach the methods through the single instance from getInstance(),
 * which carries no data, so the file itself is the only shared state. Keys for per-device and
 * per-index values are built by appending to a base key constant.
 */
package com.fennoro.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide accessor for the "FennoRo" preferences file. It holds no state of its own;
 * every method opens the file through the given context.
 */
public class AppPreferences {

    private static final String KEY_RECENT_LOGIN_USERNAME = "KEY_RECENT_LOGIN_USERNAME";
    private static final String KEY_RECENT_LOGIN_EMAIL = "KEY_RECENT_LOGIN_EMAIL";
    private static final String KEY_RECENT_LOGIN_UID = "KEY_RECENT_LOGIN_UID";
    private static final String KEY_RECENT_LOGIN_TOKEN = "KEY_RECENT_LOGIN_TOKEN";
    private static final String KEY_DEVICE_PASSWORD = "KEY_DEVICE_PASSWORD";
    private static final String KEY_DEFENCE_AREA_NAME = "KEY_DEFENCE_AREA_NAME";
    private static final String KEY_KEY_ALARM_PHONE = "KEY_KEY_ALARM_PHONE";
    private static final String KEY_KEY_MESSAGE_PHONE = "KEY_KEY_MESSAGE_PHONE";
    private static final String KEY_UNREAD_MSG_COUNT = "KEY_UNREAD_MSG_COUNT";

    /**
     * Every getSharedPreferences call passes this name; renaming it would leave previously saved
     * values behind in the old file.
     */
    private static final String PREFERENCE_NAME = "FennoRo";
    private static AppPreferences appPreferences;

    private AppPreferences() {
    }

    /**
     * Creates the one instance on first call. The method is synchronized on the class, and the
     * inner block takes that same lock again.
     */
    public static synchronized AppPreferences getInstance() {
        if (appPreferences == null) {
            synchronized (AppPreferences.class) {
                if (appPreferences == null) {
                    appPreferences = new AppPreferences();
                }
            }
        }
        return appPreferences;
    }

    public String getRecentLoginUsername(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        // An absent key yields an empty string, not null.
        return sharedPreferences.getString(KEY_RECENT_LOGIN_USERNAME, "");
    }

    public void setRecentLoginUsername(Context context, String username) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(KEY_RECENT_LOGIN_USERNAME, username);
        editor.commit();
    }

    public String getRecentLoginEmail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(KEY_RECENT_LOGIN_USERNAME, "");
    }

    public String getRecentLoginUid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(KEY_RECENT_LOGIN_UID, "");
    }

    public void setRecentLoginUid(Context context, String uid) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(KEY_RECENT_LOGIN_UID, uid);
        editor.commit();
    }

    public void setRecentLoginToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(KEY_RECENT_LOGIN_TOKEN, token);
        editor.commit();
    }

    public String getRecentLoginToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(KEY_RECENT_LOGIN_TOKEN, "");
    }

    public void setDevicePassword(Context context, String password, String deviceId) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The device id is appended with no separator, so id "42" is stored under
        // "KEY_DEVICE_PASSWORD42". getDevicePassword must build the key the same way to find it.
        editor.putString(KEY_DEVICE_PASSWORD + deviceId, password);
        editor.commit();
    }

    public String getDevicePassword(Context context, String deviceId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        // When no password was saved for this device id, a fixed non-empty default is returned
        // instead of an empty string.
        return sharedPreferences.getString(KEY_DEVICE_PASSWORD + deviceId, "1234");
    }

    public void setKeyAlarmPhone(Context context, int keyIndex, String phoneNumber) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // A colon goes before the index, so keyIndex 2 gives "KEY_KEY_ALARM_PHONE:2", and each
        // index keeps its own number.
        editor.putString(KEY_KEY_ALARM_PHONE + ":" + keyIndex, phoneNumber);
        editor.commit();
    }

    public void setKeyMessagePhone(Context context, int keyIndex, String phoneNumber) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(KEY_KEY_MESSAGE_PHONE + ":" + keyIndex, phoneNumber);
        editor.commit();
    }

    public String getDefenceAreaName(Context context, int areaIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        // The key is built as in setDefenceAreaName, so areaIndex 5 reads
        // "KEY_DEFENCE_AREA_NAME:5". An area never named returns an empty string.
        return sharedPreferences.getString(KEY_DEFENCE_AREA_NAME + ":" + areaIndex, "");
    }

    public void setDefenceAreaName(Context context, int areaIndex, String name) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(KEY_DEFENCE_AREA_NAME + ":" + areaIndex, name);
        editor.commit();
    }

    public int getUnreadMsgCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        // The count is stored with putInt, so it must be read with getInt. It is 0 until
        // setUnreadMsgCount is first called.
        return sharedPreferences.getInt(KEY_UNREAD_MSG_COUNT, 0);
    }


    public void setUnreadMsgCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // This replaces the stored count rather than adding to it, so callers that increment must
        // read, add and write back.
        editor.putInt(KEY_UNREAD_MSG_COUNT, count);
        editor.commit();
    }
}
