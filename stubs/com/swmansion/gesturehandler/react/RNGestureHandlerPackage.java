package com.swmansion.gesturehandler.react;

/**
 * Stand-in for the third-party React Native package for gesture handling: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class RNGestureHandlerPackage extends com.facebook.react.shell.MainReactPackage {
}
