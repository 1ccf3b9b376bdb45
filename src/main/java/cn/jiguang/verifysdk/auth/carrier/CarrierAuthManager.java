/*
 * Obtains a carrier access code over cellular data. preAuth picks the path: it calls requestToken
 * directly when cellular is the active network, or has NetworkRequester bring cellular up and hand
 * the network to mobileCallback, which then calls requestToken bound to it. requestToken posts a
 * signed form whose parameters are encrypted with a fresh session key, and reports the decrypted
 * answer to the single TokenCallback stored by preAuth. A 30002 answer fans out into one pooled
 * task per returned URL, and redirectsLeft counts those follow-ups down so that redirectCallback
 * reports a failure only when the counter reaches zero. init must run first, because both paths
 * read context, appId and appSecret.
 */
package cn.jiguang.verifysdk.auth.carrier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import cn.jiguang.verifysdk.util.HttpClient;
import cn.jiguang.verifysdk.util.HttpRequest;
import cn.jiguang.verifysdk.util.HttpResponse;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.NetworkUtil;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton whose fields hold the state of the latest request; callbacks still
 * pending read the listener and encryptKey as they are at the moment they run.
 */
public class CarrierAuthManager {
    private Context context;
    private String appId;
    private String appSecret;
    /**
     * Session key of the most recent requestToken call, read by redirectCallback to decrypt its
     * GET response.
     */
    private String encryptKey;
    private static volatile CarrierAuthManager instance;
    private TokenCallback listener;
    /**
     * Runs the follow-up tasks of 30002 answers, up to five at once; it is swapped for a fresh
     * pool after the first redirect success, and volatile lets other threads see the new
     * reference.
     */
    private volatile ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * URLs of the last 30002 answer whose redirect has not failed; the failure that brings it to 0
     * reaches the listener, since then none succeeded.
     */
    private final AtomicInteger redirectsLeft = new AtomicInteger();

    // 用于建立蜂窝网络通道
    private NetworkCallbackListener mobileCallback = new NetworkCallbackListener() {
        @Override
        public void onAvailable(Network network, String url, ConnectivityManager.NetworkCallback networkCallback) {
            // requestToken runs first, on the thread that delivers this callback, and the callback
            // is unregistered only after it returns, so the cellular network request is held for
            // the whole POST.
            requestToken(network, url);
            // unregisterNetworkCallback exists from API 21 on; the check also skips a null
            // callback.
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }

        @Override
        public void onError(int code, String errMsg, ConnectivityManager.NetworkCallback networkCallback) {
            Logger.error("CtAuthor", errMsg);
            // No token request is made here; the listener gets the code as passed and a prefixed
            // message.
            if (listener != null) {
                listener.onFailure(code, "mobile network error:" + errMsg);
            }
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    };

    /**
     * Handles the GET to one follow-up URL when cellular was not the active network; every outcome
     * except a success decrements redirectsLeft.
     */
    private NetworkCallbackListener redirectCallback = new NetworkCallbackListener() {
        @Override
        public void onAvailable(final Network network, final String url, final ConnectivityManager.NetworkCallback networkCallback) {
            HttpRequest httpRequest = new HttpRequest(url);
            httpRequest.setNetwork(network);
            HttpResponse response = HttpClient.get(httpRequest);
            int statusCode = response.getStatusCode();
            String responseMsg = response.getBody();
            // HTTP 200 with result code 0 reaches the listener as a success, any other outcome as
            // a failure once every URL has failed.
            if (statusCode == 200) {
                Logger.debug("CtAuthor", "content:" + responseMsg);
                ApiResponse resp = new ApiResponse();
                // Decrypts with the key field, which holds the key set by the most recent
                // requestToken call.
                resp.parse(responseMsg, encryptKey);
                if (resp.getResultCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(resp.getResultCode(), resp.getAccessCode(), resp.getResultMessage(), resp.getOperatorType());
                    }
                    // The first success stops the pool from taking new tasks. Tasks already queued
                    // still run, and a new pool takes the follow-ups of later requests.
                    if (!executor.isShutdown()) {
                        executor.shutdown();
                        executor = Executors.newFixedThreadPool(5);
                    }
                } else if (redirectsLeft.decrementAndGet() == 0 && listener != null) {
                    listener.onFailure(resp.getResultCode(), resp.getResultMessage());
                }
            } else if (redirectsLeft.decrementAndGet() == 0 && listener != null) {
                listener.onFailure(statusCode, responseMsg);
            }
            // The network callback is released after every outcome, success or failure.
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }

        @Override
        public void onError(int code, String errMsg, ConnectivityManager.NetworkCallback networkCallback) {
            Logger.error("CtAuthor", "redirectCallback error:" + errMsg);
            // A network error counts as one failed URL, exactly like a bad response.
            if (redirectsLeft.decrementAndGet() == 0 && listener != null) {
                listener.onFailure(code, "mobile network error:" + errMsg);
            }
            if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    };

    private CarrierAuthManager() {
    }

    /**
     * Double-checked locking on the volatile field creates at most one manager.
     */
    public static CarrierAuthManager getInstance() {
        if (instance == null) {
            synchronized (CarrierAuthManager.class) {
                if (instance == null) {
                    instance = new CarrierAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds, posts and interprets one token request on the calling thread; HttpClient.post
     * returns the response directly, so the caller waits for the whole exchange.
     */
    private void requestToken(final Network network, final String url) {
        // The system property jv.ct.rsapub overrides the built-in RSA public key, which is only
        // the default.
        String staticKey = System.getProperty("jv.ct.rsapub", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5se07mkN71qsSJHjZ2Z0+Z+4LlLvf2sz7Md38VAa3EmAOvI7vZp3hbAxicL724ylcmisTPtZQhT/9C+25AELqy9PN9JmzKpwoVTUoJvxG4BoyT49+gGVl6s6zo1byNoHUzTfkmRfmC9MC53HvG8GwKP5xtcdptFjAIcgIR7oAWQIDAQAB");
        // A new key is made per call; this call's response is decrypted with its own copy, and
        // encryptKey keeps the latest for the redirect callback.
        String encryptKey = CryptoUtils.generateKey(null);
        this.encryptKey = encryptKey;
        // Plaintext parameters, a millisecond timestamp and a fixed business type, are sent only
        // in encrypted form as paramStr.
        String params = "timestamp=" + String.valueOf(System.currentTimeMillis()) + "&bussinessType=" + "jy";
        String paramStr = CryptoUtils.encrypt(params, encryptKey);
        String paramKey = "";
        // If loading the key or RSA encryption throws, the error is only logged and paramKey stays
        // empty, and the request is still built and sent.
        try {
            PublicKey publicKey = RsaUtils.loadPublicKey(staticKey);
            paramKey = RsaUtils.encrypt(encryptKey, (RSAPublicKey) publicKey);
        } catch (Throwable e) {
            Logger.error("CtAuthor", e.getMessage());
        }
        // Concatenates the values of appId, clientType, format, paramKey, paramStr and version in
        // that order; it must use the same values as the body below.
        String signData = appId + "Android-30100" + "json" + paramKey + paramStr + "1.5";
        String signature = SignUtils.sign(signData, appSecret);
        String sign = SignUtils.encode(signature);
        String body = "appId=" + appId + "&clientType=" + "Android-30100"
                + "&format=" + "json" + "&paramKey=" + paramKey + "&paramStr=" + paramStr + "&version=" + "1.5"
                + "&sign=" + sign;

        // network is null when cellular was already the active network.
        HttpRequest request = new HttpRequest(url);
        request.setNetwork(network);
        request.setConnectTimeout(20000);
        request.setReadTimeout(20000);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        HttpResponse response = HttpClient.post(request, body, null);
        int statusCode = response.getStatusCode();
        String responseMsg = response.getBody();
        if (statusCode == 200) {
            Logger.debug("CtAuthor", "content:" + responseMsg);
            ApiResponse resp = new ApiResponse();
            resp.parse(responseMsg, encryptKey);
            if (resp.getResultCode() == 0) {
                if (listener != null) {
                    listener.onSuccess(resp.getResultCode(), resp.getAccessCode(), resp.getResultMessage(), resp.getOperatorType());
                }
            } else if (resp.getResultCode() == 30002) {
                // The counter is set before any task is queued, so no task can decrement it first;
                // an empty list sets it to 0 and queues nothing.
                ArrayList<String> urls = resp.getUrls();
                redirectsLeft.set(urls.size());
                for (int i = 0; i < urls.size(); i++) {
                    final String followUpUrl = urls.get(i);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decided when each task runs: with cellular active the URL gets a
                                // full signed POST through requestToken, whose outcome goes
                                // straight to the listener without touching redirectsLeft;
                                // otherwise a GET goes through redirectCallback.
                                if (NetworkUtil.isActiveNetworkMobile(context)) {
                                    requestToken(null, followUpUrl);
                                } else {
                                    NetworkRequester.request(context, followUpUrl, redirectCallback);
                                }
                            } catch (Throwable e) {
                                if (listener != null) {
                                    listener.onFailure(30002, "recheck token error:" + e.getMessage());
                                }
                            }
                        }
                    });
                }
            } else {
                if (listener != null) {
                    listener.onFailure(resp.getResultCode(), resp.getResultMessage());
                }
            }
        } else {
            if (listener != null) {
                listener.onFailure(statusCode, responseMsg);
            }
        }
    }

    /**
     * Must precede preAuth; context serves the system-service lookups and the network checks.
     */
    public void init(Context context, String appId, String appSecret) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void preAuth(TokenCallback listener) {
        // The system property jv.ct.preauth overrides the pre-auth URL.
        String url = System.getProperty("jv.ct.preauth", "https://id6.me/auth/preauth.do");
        this.listener = listener;
        // When no cellular network is available, -10001 is reported synchronously and no request
        // is made.
        if (NetworkUtil.isMobileNetworkAvailable(context, false)) {
            // 当前已走蜂窝网络时直接请求，否则先建立蜂窝网络通道
            if (NetworkUtil.isActiveNetworkMobile(context)) {
                requestToken(null, url);
            } else {
                NetworkRequester.request(context, url, mobileCallback);
            }
        } else {
            if (listener != null) {
                listener.onFailure(-10001, "取号失败，手机网络不可用");
            }
        }
    }

}
