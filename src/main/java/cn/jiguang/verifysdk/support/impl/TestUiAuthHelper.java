/*
 * Singleton AuthHelper whose login answers synchronously on the caller's thread with code 6000 and
 * a numbered token, without contacting any carrier.
 */
package cn.jiguang.verifysdk.support.impl;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jiguang.verifysdk.api.LoginEventListener;
import cn.jiguang.verifysdk.carrier.AuthHelper;
import cn.jiguang.verifysdk.util.Logger;

/**
 * 测试授权页用的登录，不经过运营商
 */
public class TestUiAuthHelper extends AuthHelper {

    private static final TestUiAuthHelper INSTANCE = new TestUiAuthHelper();

    /**
     * Shared by all callers; incrementAndGet keeps numbers unique across threads, so the first
     * login gets token testUi-token-1 and the second testUi-token-2.
     */
    private final AtomicInteger logins = new AtomicInteger();

    public static TestUiAuthHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Answers at once with 6000 and a token numbered by this login attempt.
     */
    public void login(LoginEventListener listener) {
        String token = "testUi-token-" + logins.incrementAndGet();
        Logger.info("TestUiAuthHelper", "login: " + token);
        listener.onResult(6000, token, "testUi");
    }
}
