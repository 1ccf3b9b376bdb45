package cn.jiguang.verifysdk.core.stat;

import android.content.Context;

import cn.jiguang.verifysdk.storage.StatUploader;

import org.json.JSONObject;

/**
 * "Init done" event with two counters whose meaning the caller gives (passed as 0, 0).
 */
public class StatEvent {
    private final long timeSec;
    private final int first, second;

    public StatEvent(long timeSec, int first, int second) {
        this.timeSec = timeSec;
        this.first = first;
        this.second = second;
    }

    public void report(Context context) {
        try {
            // Any exception, including one from StatUploader.record, is swallowed, so reporting
            // never throws to the caller.
            StatUploader.record(context, new JSONObject().put("type", "local_init").put("time", timeSec)
                    .put("v1", first).put("v2", second));
        } catch (Exception e) {
            // put fails only for non-finite numbers
        }
    }
}
