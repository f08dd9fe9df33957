package com.zalsalin.cinemasetup;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * Stores lists, values and flags with java.util.prefs, under the node
 * of the class it is given, so that they are read back at the next start.
 */
public class PreferencesHelper {

    private final Preferences prefs;

    public PreferencesHelper(Class<?> cls) {
        prefs = Preferences.userNodeForPackage(cls).node(cls.getSimpleName());
    }

    /**
     * @return the stored list, or an empty list when nothing is stored
     */
    public ArrayList<String> loadList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        int count = prefs.getInt(key + ".count", 0);
        for (int i = 0; i < count; i++) {
            list.add(prefs.get(key + "." + i, ""));
        }
        return list;
    }

    public void saveList(String key, List<String> list) {
        prefs.putInt(key + ".count", list.size());
        for (int i = 0; i < list.size(); i++) {
            prefs.put(key + "." + i, list.get(i));
        }
    }

    public String loadValue(String key, String defaultValue) {
        return prefs.get(key, defaultValue);
    }

    public void saveValue(String key, String value) {
        prefs.put(key, value);
    }

    public boolean loadFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    public void saveFlag(String key, boolean value) {
        prefs.putBoolean(key, value);
    }
}
