package cn.jiguang.verifysdk.config;

import android.content.Context;

import cn.jiguang.verifysdk.storage.StatUploader;

import org.json.JSONObject;

/**
 * Stat record of one request attempt: timing (including the config fetch), result code, message,
 * detail, carrier and the operator's raw state. report() hands it to StatUploader.
 */
public class RequestState {
    public int code;
    public String message, detail, carrier;
    private final LoginSession.CallType callType;
    /**
     * createdSec is in seconds; every other time field here is in milliseconds.
     */
    private final long createdSec, timeoutMillis;
    private int state;
    private long startTime, endTime, fetchStart, fetchCost;

    public RequestState(LoginSession.CallType callType, int state, long startSec, long timeoutMillis) {
        this.callType = callType;
        this.state = state;
        this.createdSec = startSec;
        this.timeoutMillis = timeoutMillis;
    }

    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    public void markEnd() {
        endTime = System.currentTimeMillis();
    }

    /** Time of markStart in ms; 0 while not started. */
    public long getStartTime() {
        return startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The carrier's error text if one was recorded, else the operator's raw state. */
    public String getErrorDetail() {
        // Example: detail null and state 3 gives "3".
        return detail != null && !detail.isEmpty() ? detail : String.valueOf(state);
    }

    /** Identifies this record in logs. */
    public String getToken() {
        // Example: call type GetToken created at second 100 gives "GetToken@100".
        return callType + "@" + createdSec;
    }

    public void onRequestStart() {
        fetchStart = System.currentTimeMillis();
    }

    public void onRequestEnd() {
        // Meaningful only after onRequestStart; otherwise fetchStart is 0 and the cost equals the
        // current time.
        fetchCost = System.currentTimeMillis() - fetchStart;
    }

    public void report(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", String.valueOf(callType));
            json.put("code", code);
            json.put("message", message);
            json.put("detail", detail);
            json.put("carrier", carrier);
            json.put("state", state);
            json.put("time", createdSec);
            json.put("timeout", timeoutMillis);
            // -1 unless both markStart and markEnd ran. Example: start 1000 and end 1450 give 450.
            json.put("cost", endTime > 0 && startTime > 0 ? endTime - startTime : -1);
            // Stays 0 when no config fetch was timed.
            json.put("configCost", fetchCost);
            StatUploader.record(context, json);
        } catch (Exception e) {
            // JSONException only for non-finite numbers, which none of these are
        }
    }
}
