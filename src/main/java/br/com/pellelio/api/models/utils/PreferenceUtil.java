/*
 * Reads and writes typed values in a single MODE_PRIVATE SharedPreferences file, which every
 * method here opens by the same name. get and getOrNull read, edit writes asynchronously through
 * apply, and clear empties the file. All three typed methods choose among the same five boxed
 * classes: Integer, Long, Float, String and Boolean. Key holds the key names.
 */
package br.com.pellelio.api.models.utils;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferenceUtil {
	private final static String PREFERENCES = "fp-api-preferences";

	public final static class Key {
		public static final String TRANSACAO_GROUP_ID = "transacao-group-id";
	}

    /**
     * Picks the typed getter from the runtime class of defaultValue, so the default must be
     * non-null (getClass would throw) and one of the five supported classes; any other class
     * returns null. E.g. get(ctx, key, 0L) calls getLong and returns a Long.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Class<?> typeClass = defaultValue.getClass();

        if (typeClass == Integer.class)
            return prefs.getInt(key, (Integer) defaultValue);
        else if (typeClass == Long.class)
            return prefs.getLong(key, (Long) defaultValue);
        else if (typeClass == Float.class)
            return prefs.getFloat(key, (Float) defaultValue);
        else if (typeClass == String.class)
            return prefs.getString(key, (String) defaultValue);
        else if (typeClass == Boolean.class)
            return prefs.getBoolean(key, (Boolean) defaultValue);

        return null;
    }

    /**
     * Takes the type explicitly instead of inferring it from a default. For Integer, Long, Float
     * and Boolean a missing key yields 0 or false, not null, so only String or an unsupported
     * class can produce null.
     */
    public static Object getOrNull(Context context, String key, Class<?> typeClass) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Object response = null;

        if (typeClass == Integer.class)
            response = prefs.getInt(key, 0);
        else if (typeClass == Long.class)
            response = prefs.getLong(key, 0);
        else if (typeClass == Float.class)
            response = prefs.getFloat(key, 0f);
        else if (typeClass == String.class)
            response = prefs.getString(key, null);
        else if (typeClass == Boolean.class)
            response = prefs.getBoolean(key, false);
        return response;
    }

    /**
     * Chooses the typed putter from the runtime class of object, so object must be non-null; an
     * unsupported class writes nothing, though apply still runs.
     */
    public static void edit(Context context, String key, Object object) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Class<?> typeClass = object.getClass();

        if (typeClass == Integer.class)
            editor.putInt(key, (Integer) object);
        else if (typeClass == Long.class)
            editor.putLong(key, (Long) object);
        else if (typeClass == Float.class)
            editor.putFloat(key, (Float) object);
        else if (typeClass == String.class)
            editor.putString(key, (String) object);
        else if (typeClass == Boolean.class)
            editor.putBoolean(key, (Boolean) object);
        editor.apply();
    }
    
    /**
     * Removes every key in this preferences file, not only those named in Key.
     */
    public static void clear(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    	prefs.edit().clear().apply();
    }
}
