/*
 * Reads and writes one app-private SharedPreferences file. get and put choose the typed accessor
 * from the runtime class of the default or of the value. put stores anything other than int,
 * boolean, long and String as Gson JSON text, and writes go through apply, so they return before
 * reaching disk.
 */
package cn.alvarel.alvarel2s.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 读写；非基本类型的值以 JSON 保存
 */
public class PrefsHelper {
    private static final String NAME = "alvarel2s";

    /**
     * Uses the application context, so any caller, Activity or not, reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        SharedPreferences sp = prefs(context);
        // A key must be read with the type it was written with; SharedPreferences throws
        // ClassCastException otherwise.
        if (defValue instanceof Integer) return (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
        if (defValue instanceof Boolean) return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
        if (defValue instanceof Long) return (T) Long.valueOf(sp.getLong(key, (Long) defValue));
        // A null or String default lands here; values saved as JSON come back as their JSON text
        // for the caller to parse.
        return (T) sp.getString(key, (String) defValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof String) editor.putString(key, (String) value);
        else editor.putString(key, new Gson().toJson(value));
        editor.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
