package com.learnium.RNDeviceInfo;

/**
 * Stand-in for the third-party React Native package for device information: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class RNDeviceInfo extends com.facebook.react.shell.MainReactPackage {
}
