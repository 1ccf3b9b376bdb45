package com.facebook.react.bridge;

/**
 * Stand-in for React Native's promise handed to an async native method.
 */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
