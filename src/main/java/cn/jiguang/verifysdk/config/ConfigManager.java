/*
 * Loads, caches and gates the server configuration that the verify calls depend on. fetchConfig
 * posts the app key, app signature, channel list and SDK version. On success it parses the reply
 * into cachedConfig and persists it through StatUploader. getServerConfig, holding this object's
 * lock, uses the in-memory config or fetches one, turns away APIs the config does not support, and
 * hands the config to the session. hasLocalCache can fill cachedConfig from the persisted copy.
 * checkConfigTask wraps a refetch that runs only once the last successful fetch is a day old or
 * more, and the singleton itself is built by the factory given to setFactory.
 */
package cn.jiguang.verifysdk.config;

import android.content.Context;
import android.util.Pair;

import cn.jiguang.verifysdk.carrier.AuthHelperFactory;
import cn.jiguang.verifysdk.manager.BaseVerifyManager;
import cn.jiguang.verifysdk.report.StatReporter;
import cn.jiguang.verifysdk.storage.StatUploader;
import cn.jiguang.verifysdk.util.ConfigRequest;
import cn.jiguang.verifysdk.util.Logger;
import cn.jiguang.verifysdk.util.NetworkUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigManager {
    /**
     * Parsed config shared by all calls. It is volatile so that a refresh written on a background
     * thread is seen by readers that take no lock, such as getCachedConfig and hasLocalCache.
     */
    private volatile PreLoginResult cachedConfig;

    private static volatile ConfigManager instance;
    /**
     * Must be set through setFactory before the first getInstance, because getInstance calls
     * factory.create() when no instance exists yet.
     */
    private static ConfigFactory factory;
    private static final Object lock = new Object();

    public static ConfigManager getInstance() {
        // Double-checked locking: the volatile instance lets later calls skip the lock, and the
        // second check stops two racing first calls from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = factory.create();
                }
            }
        }
        return instance;
    }

    public static void setFactory(ConfigFactory f) {
        factory = f;
    }

    public static void setConfigListener(ConfigCallback listener) {
        // The listener is handed to ConfigRequest and is not kept in this class.
        ConfigRequest.setListener(listener);
    }

    /**
     * 生成 channel 标记
     *
     * @param context 上下文
     * @return channel 标记数组
     */
    private JSONArray buildChannels(Context context) {
        JSONArray channels = new JSONArray();
        // Each channel flag from AuthHelperFactory becomes one string element of the request's
        // channels array; the context argument is not read.
        for (String flag : AuthHelperFactory.getChannels()) {
            channels.put(flag);
        }
        return channels;
    }

    /**
     * 检验是否需要刷新配置
     *
     * @return true 表示距上次获取配置不足一天，false 表示需要重新获取
     */
    private boolean isConfigFresh() {
        // If the -1 default comes back, the difference is about the whole current epoch time, far
        // over a day, so a refetch is needed. Math.abs also counts a stored time up to a day in
        // the future as fresh, for example after the clock is set back.
        long lastSucceedTime = StatUploader.getLastFetchTime(-1);
        long timeDiff = System.currentTimeMillis() - lastSucceedTime;
        // 86400000 ms is 24 hours.
        return Math.abs(timeDiff) < 86400000;
    }

    /**
     * Returns a pair whose first element is null on success, with the parsed config as second. On
     * failure, first holds (error code, message) and second is null, and callers test these to
     * tell the two cases apart.
     */
    public Pair<Pair<Integer, String>, PreLoginResult> fetchConfig(Context context, ConfigCallback callback) {
        long startTime = System.currentTimeMillis();
        Logger.info("VerifyConfig", "[fetch] fetch remote config start .");
        // 触发配置请求
        int errorCode = 2011;
        // errorCode, declared above as 2011, stays 2011 for every failure except the four reply
        // codes remapped to 2013 below.
        int code;
        String msg;
        String url = ConfigUrl.getUrl();
        ConfigRequest req = new ConfigRequest(url);
        try {
            // 构造请求参数
            String appkey = jcore.bridge.api.JCoreHelper.getAppKey();
            JSONObject body = new JSONObject();
            body.put("appKey", appkey);
            body.put("appSign", NetworkUtil.getAppSign(context));
            body.put("channels", buildChannels(context));
            body.put("sdkVer", "2.6.7");

            Logger.debug("VerifyConfig", "fetch configs from " + url);
            StatReporter.report(5001, "获取配置url", url);

            // A reply code of 0 means success, and the second element then holds the raw config
            // JSON that is parsed and saved below.
            Pair<Integer, String> networkRes = req.request(body.toString(), appkey, true, callback);
            code = networkRes.first;
            msg = networkRes.second;
            if (code == 0) {
                StatUploader.markFetched();
                // Under getServerConfig's lock, so a background refresh never swaps the config in
                // the middle of its checks.
                synchronized (this) {
                    cachedConfig = PreLoginResult.parse(msg);
                }
                // The raw reply is persisted only after it parsed, so the text hasLocalCache later
                // reads has parsed once before.
                StatUploader.saveConfig(msg);
            }
        } catch (Throwable e) {
            // Any exception, including a parse error of the reply, becomes code 2011 with the
            // exception text as message. The else branch below then reports it as "2011:<exception
            // text>".
            msg = e.toString();
            code = 2011;
        }

        // 请求结束，解析结果, 某些情况下错误码需要统一
        Pair<Pair<Integer, String>, PreLoginResult> res;
        if (code == 0) {
            StatReporter.report(5003, "获取配置成功", msg);
            Logger.debug("VerifyConfig", "fetch succeed, configs=" + msg);
            Logger.info("VerifyConfig", "[fetch] fetch remote config finished. lasts = " + (System.currentTimeMillis() - startTime));
            res = new Pair<>(null, cachedConfig);
        } else {
            Logger.error("VerifyConfig", "fetch failed, msg=" + msg);
            Logger.info("VerifyConfig", "[fetch] fetch remote config failed. lasts = " + (System.currentTimeMillis() - startTime));
            // Example: code 3003 gives (2013, msg) with msg unchanged, while code 500 with msg
            // "timeout" gives (2011, "500:timeout").
            if (code == 2998
                    || code == 3001
                    || code == 3003
                    || code == 3004) {
                // 需要统一错误码的情况
                errorCode = 2013;
            } else {
                // 其余情况将错误码拼接至错误信息
                msg = code + ":" + msg;
            }
            StatReporter.report(5004, "获取配置失败", msg);
            res = new Pair<>(new Pair<>(errorCode, msg), null);
        }
        return res;
    }

    /**
     * Builds the task without starting it; the caller must run it, for example on an executor. Its
     * result is true when the config is still fresh or a refetch succeeded, and false when the
     * refetch failed or threw.
     */
    public FutureTask<Boolean> checkConfigTask(final Context context) {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            public Boolean checkConfig() {
                boolean ret = true;
                try {
                    if (!isConfigFresh()) {
                        StatReporter.report(5005, "检测到需要获取配置");
                        Logger.info("VerifyConfig", "config expired . refresh config");
                        // Refetches through the singleton without a callback, so no session's
                        // request state is touched.
                        Pair<Pair<Integer, String>, PreLoginResult> pair = ConfigManager.getInstance().fetchConfig(context, null);
                        if (pair.second == null) {
                            ret = false;
                        }
                    } else {
                        StatReporter.report(5006, "检测到不需要获取配置");
                    }
                } catch (Throwable e) {
                    Logger.error("VerifyConfig", "fetch config failed. e = " + e.getMessage());
                    ret = false;
                }
                StatReporter.report(5007, "获取配置结果", ret);
                return ret;
            }

            @Override
            public Boolean call() {
                return checkConfig();
            }
        });
        return task;
    }

    /**
     * Synchronized, so its checks and fetches run for one caller at a time, and fetchConfig's
     * synchronized write waits for them. Returns true only when session.config ends up holding a
     * usable config for whichApi. Each false return first posts an error code through
     * session.sendMsg, except for an unsupported API other than the two named below and for a
     * thrown exception, which is only logged.
     */
    public synchronized boolean getServerConfig(boolean async, String whichApi, final LoginSession session) {
        boolean res = false;
        try {
            StatReporter.report(5009, "是否使用缓存的配置数据", async);
            // hasLocalCache may load the persisted config into memory as a side effect, and the
            // background task then refreshes it only if it is a day old. Without any cache, the
            // synchronous fetch below is used instead.
            if (async && ConfigManager.getInstance().hasLocalCache()) {
                BaseVerifyManager.getInstance().execute(checkConfigTask(session.appContext));
            }

            //从内存取配置
            if (cachedConfig == null || cachedConfig.needsRefresh(whichApi)) {
                //内存中没有可用配置时从网络拉取
                Pair<Pair<Integer, String>, PreLoginResult> pair = fetchConfig(session.appContext, new ConfigCallback() {
                    @Override
                    public void onStart() {
                        session.requestState.onRequestStart();
                    }

                    @Override
                    public void onEnd() {
                        session.requestState.onRequestEnd();
                    }
                });
                // A non-null first means the fetch failed; its code and message go to the session
                // and nothing else is tried.
                if (pair.first != null) {
                    session.msg = pair.first.second;
                    session.sendMsg(pair.first.first);
                    return res;
                } else {
                    cachedConfig = pair.second;
                    session.remote = true;
                }
            } else {
                session.config = cachedConfig;
                session.remote = false;
            }

            //校验是否支持接口调用
            if (cachedConfig != null && !cachedConfig.isSupported(whichApi)) {
                if ("verify_info".equals(whichApi)) {
                    session.msg = "appkey is not support verify";
                    session.sendMsg(4031);
                } else if ("logintoken_info".equals(whichApi)) {
                    session.msg = "appkey is not support login";
                    session.sendMsg(4033);
                }
                //如果方法调用不允许，直接返回
                return res;
            }

            // A config fetched a moment ago also reaches this check, so a config that still asks
            // for refresh costs one more fetch, this time without the session callback.
            if (cachedConfig != null && cachedConfig.needsRefresh(whichApi)) {
                //配置要求重新拉取时再次从网络获取
                Pair<Pair<Integer, String>, PreLoginResult> re = fetchConfig(session.appContext, null);
                if (re.first != null) {
                    //拉取失败时直接返回
                    session.msg = re.first.second;
                    session.sendMsg(re.first.first);
                    return res;
                } else {
                    cachedConfig = re.second;
                    session.remote = true;
                }
            }

            // After at most two fetches, a config that is still missing or still asks for refresh
            // is reported as 2006.
            if (cachedConfig == null || cachedConfig.needsRefresh(whichApi)) {
                //仍无可用配置时返回错误
                session.sendMsg(2006);
                return res;
            }

            session.config = cachedConfig;
            // configReady is set only on this success path; failures do not clear it here.
            BaseVerifyManager.getInstance().configReady.set(true);
            res = true;
        } catch (Throwable tr) {
            Logger.error("VerifyConfig", "getServerConfig error:" + tr);
        }
        return res;
    }

    public PreLoginResult getCachedConfig() {
        return cachedConfig;
    }

    /**
     * 是否有配置缓存（内存或本地）
     *
     * @return true 有配置可用，false 没有配置可用
     */
    public boolean hasLocalCache() {
        // Checks memory first, then falls back to the string saved by fetchConfig. A JSONException
        // while parsing leaves cachedConfig null, so the result is false.
        boolean res = false;
        if (cachedConfig != null) {
            res = true;
        } else {
            //内存中没有时取本地缓存的配置
            String localConfig = StatUploader.getConfig(null);
            if (localConfig != null) {
                try {
                    StatReporter.report(5011, "本地缓存的配置数据", localConfig);
                    cachedConfig = PreLoginResult.parse(localConfig);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cachedConfig != null) {
                res = true;
            }
        }
        StatReporter.report(5008, "本地是否有配置缓存", res);
        return res;
    }

    /**
     * getServerConfig passes an implementation to fetchConfig to mark the start and end of a
     * config request on the session's request state.
     */
    public interface ConfigCallback {
        void onStart();

        void onEnd();
    }

    /**
     * Supplies the concrete subclass of this abstract class; getInstance calls it under the lock
     * when the first instance is made.
     */
    public interface ConfigFactory {
        ConfigManager create();
    }
}
