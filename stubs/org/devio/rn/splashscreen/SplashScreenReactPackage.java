package org.devio.rn.splashscreen;

/**
 * Stand-in for the third-party React Native package for the splash screen (its native part is SplashScreen): its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class SplashScreenReactPackage extends com.facebook.react.shell.MainReactPackage {
}
