/*
 * Times SDK init between start and stop, keeps a code given by the caller, and on report records
 * one "init" stat through StatUploader with the start second, the code and the elapsed
 * milliseconds.
 */
package cn.jiguang.verifysdk.core.stat;

import android.content.Context;

import cn.jiguang.verifysdk.storage.StatUploader;

import org.json.JSONObject;

/**
 * Times SDK init and records the raw preload code.
 */
public class InitTimer {
    private final long startSec;
    private long begin, cost;
    private int code;

    public InitTimer(long startSec) {
        this.startSec = startSec;
    }

    public void start() {
        begin = System.currentTimeMillis();
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Call start first: with begin still 0, cost would be the whole current epoch time in ms.
     */
    public void stop() {
        cost = System.currentTimeMillis() - begin;
    }

    public void report(Context context) {
        try {
            // Before stop, cost goes out as 0; without setCode, code goes out as 0.
            StatUploader.record(context, new JSONObject().put("type", "init").put("time", startSec)
                    .put("code", code).put("cost", cost));
        } catch (Exception e) {
            // put fails only for non-finite numbers
        }
    }
}
