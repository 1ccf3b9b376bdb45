package com.BV.LinearGradient;

/**
 * Stand-in for the third-party React Native package for gradient views: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class LinearGradientPackage extends com.facebook.react.shell.MainReactPackage {
}
