package cn.jiguang.verifysdk.api;

/**
 * Generic async result: a code plus one value (init 8000/8004/8005 with a message, config preload, process check).
 */
public interface DismissCallback<T> {
    void onResult(int code, T data);
}
