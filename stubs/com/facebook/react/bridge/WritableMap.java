package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's map that a native method hands back to JS: a plain map of its entries.
 */
public class WritableMap extends HashMap<String, Object> {
    /**
     * In React Native WritableMap is an interface; here values land in a HashMap readable with
     * get().
     */
    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
