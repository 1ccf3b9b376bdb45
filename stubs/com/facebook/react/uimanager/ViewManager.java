package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's view manager type; the app exposes none.
 */
public abstract class ViewManager {
}
