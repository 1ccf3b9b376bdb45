package com.facebook.react.bridge;

/**
 * Stand-in for React Native's factory of values passed back to JS.
 */
public class Arguments {
    /**
     * React Native returns a native-backed map here; this stub returns a plain map.
     */
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
