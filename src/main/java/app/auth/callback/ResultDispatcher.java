package app.auth.callback;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import app.auth.ResultListener;
import app.auth.util.Logger;

public class ResultDispatcher {
    private volatile static ResultDispatcher instance;
    private Handler handler;
    private ResultListener callback;
    private static volatile boolean resultSent;

    public static void sendFailure(ResultListener listener, String message) {
        try {
            JSONObject failure = new JSONObject();
            failure.put("resultCode", 1);
            failure.put("resultMsg", message);
            failure.put("resultData", "");
            failure.put("traceId", "");
            failure.put("operatorType", "CU");
            listener.onResult(failure.toString());
        } catch (Exception e) {
            Logger.logError("sendLoginFail error:" + e.getMessage());
        }
    }

    private ResultDispatcher() {
        handler = new Handler(Looper.getMainLooper());
        callback = null;
    }

    public static ResultDispatcher getInstance() {
        if (null == instance) {
            synchronized (ResultDispatcher.class) {
                if (null == instance) {
                    instance = new ResultDispatcher();
                }
            }
        }
        return instance;
    }

    public void setCallback(ResultListener callback) {
        resultSent = false;
        if (this.callback != null) {
            this.callback = null;
        }
        this.callback = callback;
    }

    public void dispatchFailure(String resultMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized ("callbackLock") {
                    try {
                        final JSONObject failure = new JSONObject();
                        failure.put("resultCode", 1);
                        failure.put("resultMsg", resultMsg);
                        failure.put("resultData", "");
                        failure.put("traceId", "");
                        failure.put("operatorType", "CU");
                        if (!resultSent) {
                            Logger.logError("cbresult:" + failure.toString());
                            resultSent = true;
                            callback.onResult(failure.toString());
                        }

                    } catch (Exception e) {
                        Logger.logError("sendLoginFail error:" + e.getMessage());
                    }

                }

            }
        });

    }

    public void dispatchResult(String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized ("callbackLock") {
                    try {
                        if (!resultSent) {
                            Logger.logError("cbresult:" + data);
                            resultSent = true;
                            callback.onResult(data);
                        }
                    } catch (Exception e) {
                        Logger.logError("sendResult error:" + e.getMessage());
                    }
                }

            }
        });

    }
}
