package app.auth;

import android.content.Context;

import app.auth.callback.AuthBackend;
import app.auth.callback.ResultDispatcher;
import app.auth.util.Logger;

public class AuthClient {
    private volatile static AuthClient instance;
    private Context context;

    private AuthClient() {
    }

    public static AuthClient getInstance() {
        if (null == instance) {
            synchronized (AuthClient.class) {
                if (null == instance) {
                    instance = new AuthClient();
                }
            }
        }
        return instance;
    }

    public boolean login(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        return AuthBackend.getInstance().init(context, appId, appKey);
    }

    public void requestAuthPrimary(int timeoutMs, ResultListener listener) {
        try {
            AuthBackend.getInstance().requestAuth(context, timeoutMs, 1, listener);
        } catch (Exception e) {
            Logger.logError(e.getMessage());
            ResultDispatcher.getInstance().dispatchFailure("sdk异常");
        }
    }

    public void requestAuthSecondary(int timeoutMs, ResultListener listener) {
        try {
            AuthBackend.getInstance().requestAuth(context, timeoutMs, 2, listener);
        } catch (Exception e) {
            Logger.logError(e.getMessage());
            ResultDispatcher.getInstance().dispatchFailure("sdk异常");
        }
    }

    public void setDebugMode(boolean debugEnabled) {
        AuthBackend.getInstance().setDebugMode(debugEnabled);
    }
}
