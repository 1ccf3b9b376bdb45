package com.RNFetchBlob;

/**
 * Stand-in for the third-party React Native package for file transfers: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class RNFetchBlobPackage extends com.facebook.react.shell.MainReactPackage {
}
