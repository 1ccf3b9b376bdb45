/*
 * Pairs a listener with a declared type and forwards events to the callback that type stands for.
 * dispatchEvent calls the listener only when the declared type and the listener's runtime class
 * agree. A null listener, or a type that does not match the class, drops the event silently.
 */
package cn.jiguang.verifysdk.listener;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.prelogin.listener.PreLoginListener;

/**
 * 持有监听器
 */
public class ListenerHolder<T> {

    private T listener;
    private ListenerType listenerType;

    public ListenerHolder(T listener, ListenerType listenerType) {
        this.listener = listener;
        this.listenerType = listenerType;
    }

    public T getListener() {
        return listener;
    }

    /**
     * Login listeners get an operator string, pre-login listeners get the extras unchanged, and
     * page-event listeners get only the code and content.
     */
    public void dispatchEvent(int code, String content, Object... other) {
        if (listener != null) {
            if (ListenerType.VERIFYLISTENER == listenerType && listener instanceof LoginEventListener) {
                String operator = null;
                // Only a String in the first extra becomes the operator; for example,
                // dispatchEvent(0, "x", 5) passes a null operator.
                if (other != null && other.length > 0) {
                    if (other[0] != null && other[0] instanceof String) {
                        operator = (String) other[0];
                    }
                }
                ((LoginEventListener) listener).onResult(code, content, operator);
            } else if (ListenerType.PRELOGINLISTENERBASE == listenerType && listener instanceof PreLoginListener) {
                ((PreLoginListener) listener).onResult(code, content, other);
            } else if (ListenerType.AUTHPAGEEVENTLISTENER == listenerType && listener instanceof AuthPageEventListener) {
                ((AuthPageEventListener) listener).onEvent(code, content);
            }

        }
    }

    public enum ListenerType {
        VERIFYLISTENER, PRELOGINLISTENERBASE, AUTHPAGEEVENTLISTENER
    }
}
