package com.facebook.react;

/**
 * Stand-in for the React Native host's application type: getReactNativeHost() hands out the application's host.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
