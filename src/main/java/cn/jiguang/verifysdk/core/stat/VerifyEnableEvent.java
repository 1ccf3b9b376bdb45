/*
 * Collects one check's network facts and verdict through setters, then report writes them as a
 * single "verify_enable" stat via StatUploader; anything never set goes out as false or 0.
 */
package cn.jiguang.verifysdk.core.stat;

import android.content.Context;

import cn.jiguang.verifysdk.storage.StatUploader;

import org.json.JSONObject;

/**
 * Record of one checkVerifyEnable call: network state and the verdict.
 */
public class VerifyEnableEvent {
    private final long timeSec;
    private boolean mobileDataEnabled, wifiConnected, enable;
    private int networkType;

    /**
     * The stat's time is this seconds value from construction, not the moment report runs.
     */
    public VerifyEnableEvent(long timeSec) {
        this.timeSec = timeSec;
    }

    public void setMobileDataEnabled(boolean mobileDataEnabled) {
        this.mobileDataEnabled = mobileDataEnabled;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void report(Context context) {
        try {
            // The record always holds all four values plus type and time, so the setters may run
            // in any order before it.
            StatUploader.record(context, new JSONObject().put("type", "verify_enable").put("time", timeSec)
                    .put("mobileData", mobileDataEnabled).put("wifi", wifiConnected)
                    .put("networkType", networkType).put("enable", enable));
        } catch (Exception e) {
            // put fails only for non-finite numbers
        }
    }
}
