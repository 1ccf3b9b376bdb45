package com.sdk.base.framework.f.a;

/**
 * Stand-in for the old CU sign-in SDK's one-time framework setup that SDKManager.init runs.
 */
public class a {

    /** True once {@link #c()} has run. */
    public static volatile boolean ready;

    /** Sets the framework up once; later calls do nothing. Never throws. */
    public static synchronized void c() {
        ready = true;
    }
}
