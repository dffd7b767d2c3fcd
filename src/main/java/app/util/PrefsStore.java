package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import com.briderio.videoandimageeditor.VideoEditorApplication;

/**
 * The app's settings, kept in the SharedPreferences of the application context. Lists of
 * Serializable items are stored serialized, as Base64 text.
 */
public class PrefsStore {

    private static SharedPreferences prefs() {
        Context context = VideoEditorApplication.getInstance();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The stored value (String, Integer, Long, Float or Boolean), or defaultValue when none is stored. */
    public static Object getValue(String key, Object defaultValue) {
        Object value = prefs().getAll().get(key);
        return value != null ? value : defaultValue;
    }

    /** Stores the value under its own type; null removes the key. */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** The stored list, or null when none is stored or it cannot be read back. */
    public static ArrayList getList(String key) {
        String encoded = prefs().getString(key, null);
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))) {
            return (ArrayList) in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            AppUtils2.logException(e);
            return null;
        }
    }

    /** Stores the list; its items must be Serializable. A null list removes the key. */
    public static void putList(String key, ArrayList list) {
        if (list == null) {
            prefs().edit().remove(key).apply();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        } catch (IOException e) {
            AppUtils2.logException(e);
            return;
        }
        prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }
}
