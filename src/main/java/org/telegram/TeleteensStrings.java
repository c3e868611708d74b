/*
 * Holds localized strings loaded from a raw JSON resource shaped as key to language code to text,
 * and looks them up by key and language. init must run before get; until then the map is empty and
 * every lookup returns the not-found text.
 */
package org.telegram;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import ori.telegram.app.R;

public class TeleteensStrings {
    private static Map<String, Map<String, String>> strings = new HashMap<String, Map<String, String>>();


    public static void init(Context context) {
        try (InputStream is = context.getResources().openRawResource(R.raw.teleteens_strings);
             InputStreamReader reader = new InputStreamReader(is)) {
            Gson g = new Gson();
            strings = g.fromJson(reader, new TypeToken<Map<String, Map<String, String>>>() {}.getType());
        } catch (IOException ignored) {
            // only closing the resource can throw it, after the strings are read
        }
    }

    public static String get(String key, String lang) {
        Map<String, String> langMap = strings.get(key);
        // Never returns null: a missing key or language yields a placeholder naming them, e.g. a
        // key present without "de" gives the not-translated text for de.
        if (langMap != null) {
            String val = langMap.get(lang);
            if (val != null) {
                return val;
            }
            return "String with key " + key + " does not translated to " + lang;
        }
        return "String with key " + key + " not found!";
    }
}
