package cn.jiguang.plugins.push;

/**
 * Stand-in for the third-party React Native package for push messages: its native side needs the JS engine, which is not
 * here, so like the main package it adds no modules and no views.
 */
public class JPushPackage extends com.facebook.react.shell.MainReactPackage {
}
