package com.reactnativecommunity.webview;

/**
 * Stand-in for the third-party React Native package for web views: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class RNCWebViewPackage extends com.facebook.react.shell.MainReactPackage {
}
