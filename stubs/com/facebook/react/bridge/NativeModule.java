package com.facebook.react.bridge;

/**
 * Stand-in for React Native's native module type: JS finds a module by getName().
 */
public interface NativeModule {
    String getName();
}
