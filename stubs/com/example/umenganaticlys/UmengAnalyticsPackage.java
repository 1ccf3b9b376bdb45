package com.example.umenganaticlys;

/**
 * Stand-in for the third-party React Native package for the analytics module: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class UmengAnalyticsPackage extends com.facebook.react.shell.MainReactPackage {
}
