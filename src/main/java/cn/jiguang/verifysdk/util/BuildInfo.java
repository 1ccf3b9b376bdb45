/*
 * Version string and two build-id integers, constants that javac inlines into callers.
 */
package cn.jiguang.verifysdk.util;

/**
 * SDK version constants.
 */
public class BuildInfo {
    public static final String version = "2.6.7";
    public static final int buildIdBase = 260;
    public static final int buildIdOffset = 7;
}
