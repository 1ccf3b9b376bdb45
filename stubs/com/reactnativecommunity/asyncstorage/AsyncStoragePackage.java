package com.reactnativecommunity.asyncstorage;

/**
 * Stand-in for the third-party React Native package for key-value storage: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class AsyncStoragePackage extends com.facebook.react.shell.MainReactPackage {
}
