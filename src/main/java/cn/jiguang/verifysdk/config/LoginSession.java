/*
 * Holds the state of one get-token, pre-login or login-auth call and routes its outcomes. sendMsg
 * and sendDelayed post a Message carrying this session as obj to the handler, which lets
 * cancelMessages remove just this session's messages. Once markDone sets done, further posts are
 * dropped with a warning until reset is called. The finish methods report the current RequestState
 * and replace it with a fresh one built from callType, state, startTime and timeoutMillis.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.StringUtil;

public class LoginSession {
    public static enum CallType {
        GetToken,
        PreLogin,
        LoginAuth
    }

    public Context appContext;
    public CallType callType;                  // 接口类型
    public long startTime;
    public long timeoutMillis;
    public boolean remote = false;             // 配置是否来自远程
    public boolean done = false;               // 已结束时不再发送消息
    public boolean enabled = true;
    public int state = 0;
    private final Handler handler;
    public RequestState requestState;
    public String data;
    public String mode;
    public String msg;                         // 消息
    public String detail;
    public String extra;
    private LoginEventListener listener;
    public PreLoginResult config;
    public String phoneNumber, appId, gwAuth;
    public boolean autoFinish;

    /**
     * The application context is kept rather than the given one; a null context leaves appContext
     * null.
     */
    public LoginSession(Context context, Handler handler, CallType callType, long startTime, long timeoutMillis) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        this.handler = handler;
        this.callType = callType;
        this.timeoutMillis = timeoutMillis;
        this.startTime = startTime;
    }

    public void reset() {
        done = false;
    }

    /**
     * 通知回调监听
     */
    public void notifyListener(int code) {
        // requestState must be set before this runs, because its error detail is read even when
        // no listener is registered.
        Logger.info("VerifyCall", "code=" + code + " msg=" + msg + " detail=" + requestState.getErrorDetail());
        if (listener != null) {
            String procMsg = msg;
            // 2001 与 6001 时将详情拼接到消息后
            if (code == 2001 || code == 6001) {
                procMsg += ":" + requestState.getErrorDetail();
            }
            listener.onResult(code, procMsg, data);
        }
    }

    public void sendDelayed(int what, long delayMillis) {
        // The warning branch reads requestState.getToken(), so requestState must be set for this
        // path too.
        if (!done) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = this;
            handler.sendMessageDelayed(msg, delayMillis);
        } else {
            Logger.warn("VerifyCall", "alreadyDone sendMsgDelayed，"
                    + " what=" + what + " token=" + requestState.getToken());
        }
    }

    public void setListener(LoginEventListener listener) {
        this.listener = listener;
    }

    public void markDone() {
        done = true;
    }

    public void cancelMessages(int what) {
        // Removing by both what and this object leaves messages of other sessions on the same
        // handler untouched.
        if (handler != null) {
            handler.removeMessages(what, this);
        }
    }

    /**
     * 结束当前请求记录并保存，随后开始新的请求记录
     */
    public void finishSession() {
        // Skipped when there is no request state or its start time is not positive.
        if (requestState != null && requestState.getStartTime() > 0) {
            String detail = "";
            // For code 2000 the formatted msg goes into detail and message is left as it was. For
            // any other code the raw msg becomes message and detail is set to an empty string.
            if (requestState.code != 2000) {
                // 状态码不为 2000 时记录消息
                requestState.message = msg;
            } else {
                // 状态码为 2000 时将处理后的消息记录为详情
                detail = StringUtil.format(msg);
            }

            requestState.markEnd();
            requestState.detail = detail;
            requestState.report(appContext);

            // The new record carries the current state along with the session's start time and
            // timeout.
            requestState = new RequestState(callType, state, startTime, timeoutMillis);
        }
    }

    public void setState(int state) {
        // The state is mirrored into the current request record so that its report carries it.
        this.state = state;
        if (requestState != null) {
            requestState.setState(state);
        }
    }

    public void sendMsg(int what) {
        if (!done) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = this;
            handler.sendMessage(msg);
        } else {
            Logger.warn("VerifyCall", "alreadyDone sendMsg，"
                    + " what=" + what + " token=" + requestState.getToken());
        }
    }

    /**
     * 结束当前请求记录并保存，随后开始新的请求记录
     */
    public void finishLogin() {
        if (requestState != null && requestState.getStartTime() > 0) {
            String detail = "";
            // Same as finishSession, except that 6000 is the code whose formatted message is
            // stored as detail.
            if (requestState.code != 6000) {
                // 状态码不为 6000 时记录消息
                requestState.message = msg;
            } else {
                // 状态码为 6000 时将处理后的消息记录为详情
                detail = StringUtil.format(msg);
            }

            requestState.markEnd();
            requestState.detail = detail;
            requestState.report(appContext);

            requestState = new RequestState(callType, state, startTime, timeoutMillis);
        }
    }

    public void finishAuth() {
        if (requestState != null && requestState.getStartTime() > 0) {
            // Unlike the other finish methods, detail is left untouched here; only a code other
            // than 7001 copies msg into message.
            if (requestState.code != 7001) {
                // 状态码不为 7001 时记录消息
                requestState.message = msg;
            }

            requestState.markEnd();
            requestState.report(appContext);

            requestState = new RequestState(callType, state, startTime, timeoutMillis);
        }
    }
}
